@file:JvmName("FgLocalVideoListViews")

package kotlinx.android.synthetic.main.fg_local_video_list

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.quamevan.player.discovery.R

// The views of layout fg_local_video_list as Kotlin Android Extensions would give them to a
// Fragment (no Gradle plugin here): each one looked up in the fragment's view.

val Fragment.audit_toolbar: Toolbar
    get() = view!!.findViewById(R.id.audit_toolbar)

val Fragment.local_history_btn: View
    get() = view!!.findViewById(R.id.local_history_btn)

val Fragment.url_edit_box: View
    get() = view!!.findViewById(R.id.url_edit_box)

val Fragment.lv_list: RecyclerView
    get() = view!!.findViewById(R.id.lv_list)
