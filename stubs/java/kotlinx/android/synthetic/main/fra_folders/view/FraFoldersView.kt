// Stand-in for the view properties the Kotlin Android Extensions plugin (kotlinx.android.synthetic)
// generated for layout fra_folders; that plugin no longer exists. Each property is a findViewById
// of a view the layout holds.
package kotlinx.android.synthetic.main.fra_folders.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.movistar.cloud.R
import moe.feng.common.view.breadcrumbs.BreadcrumbsView

val View.folders_recyclerview: RecyclerView
    get() = findViewById<RecyclerView>(R.id.folders_recyclerview)!!

val View.breadcrumbs_view: BreadcrumbsView
    get() = findViewById<BreadcrumbsView>(R.id.breadcrumbs_view)!!

val View.folders_spinner: View
    get() = findViewById<View>(R.id.folders_spinner)!!

val View.folders_empty_root_view: View
    get() = findViewById<View>(R.id.folders_empty_root_view)!!

val View.folders_empty_subfolder_view: View
    get() = findViewById<View>(R.id.folders_empty_subfolder_view)!!

val View.folders_no_connection_view: View
    get() = findViewById<View>(R.id.folders_no_connection_view)!!

val View.sourceviewplaceholder_lblTitle: TextView
    get() = findViewById<TextView>(R.id.sourceviewplaceholder_lblTitle)!!

val View.sourceviewplaceholder_lblPlaceholder: TextView
    get() = findViewById<TextView>(R.id.sourceviewplaceholder_lblPlaceholder)!!

val View.sourceviewplaceholder_imgPlaceholder: ImageView
    get() = findViewById<ImageView>(R.id.sourceviewplaceholder_imgPlaceholder)!!
