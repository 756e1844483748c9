// Stand-in for moe.feng:BreadcrumbsView (class moe.feng.common.view.breadcrumbs.DefaultBreadcrumbsCallback),
// which no registry here serves.
package moe.feng.common.view.breadcrumbs;

import moe.feng.common.view.breadcrumbs.model.IBreadcrumbItem;

/**
 * Receives crumb taps from a BreadcrumbsView.
 */
public abstract class DefaultBreadcrumbsCallback<T extends IBreadcrumbItem> {

    /**
     * A crumb before the last one was tapped; the view has already dropped the crumbs after it.
     */
    public abstract void onNavigateBack(T item, int position);

    /**
     * The crumb at position was replaced by a new location. This stand-in has no sibling
     * drop-down, so it never raises this itself.
     */
    public abstract void onNavigateNewLocation(T newItem, int changedPosition);
}
