// Stand-in for the view properties that the kotlin-android-extensions compiler plugin generates for
// activity_main; that plugin can't run under Maven. Each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dalronex.appmanager.R

/**
 * Each read calls findViewById anew, whereas the plugin caches found views.
 */
val Activity.recyclerView_appList: RecyclerView
    get() = findViewById(R.id.recyclerView_appList)

val Activity.swipeRefreshLayout: SwipeRefreshLayout
    get() = findViewById(R.id.swipeRefreshLayout)
