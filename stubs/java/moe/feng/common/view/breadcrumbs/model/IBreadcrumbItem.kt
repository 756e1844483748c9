// Stand-in for moe.feng:BreadcrumbsView (interface moe.feng.common.view.breadcrumbs.model.IBreadcrumbItem),
// which no registry here serves. Reduced to what this program needs: the name a crumb shows.
package moe.feng.common.view.breadcrumbs.model

/**
 * One crumb of a BreadcrumbsView.
 */
interface IBreadcrumbItem {
    /** The text the crumb shows. */
    val name: String
}
