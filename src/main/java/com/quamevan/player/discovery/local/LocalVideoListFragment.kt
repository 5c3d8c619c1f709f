/*
 * Shows the device's local videos as collapsible folder rows in a RecyclerView, with
 * swipe-to-delete, a toolbar menu, a replay-last-video button and a URL entry dialog.
 * showLocalVideos builds a ListAdapter whose provider loads every video in one page, groups them
 * by parent directory through sortByFolder and turns each LocalVideoFolder into a folder row of
 * view type 1. Tapping a folder calls toggleFolder, which inserts LocalVideoItem rows of view type
 * 0 right after it or removes them again. Each inserted video row keeps its parent folder item, so
 * deleting a video can recount that folder through updateFolder or drop it. The adapter field is
 * shared by all these paths and is assigned only inside showLocalVideos.
 */
package com.quamevan.player.discovery.local

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import com.quamevan.player.BaseFragment
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.StatusBarUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.rcy.ItemPresenter
import com.quamevan.player.discovery.rcy.ItemViewHolder
import com.quamevan.player.discovery.rcy.ListAdapter
import com.quamevan.player.discovery.rcy.ListDataProvider
import com.quamevan.player.discovery.rcy.ListItem
import com.quamevan.player.discovery.rcy.ListLoadStateListener

import kotlinx.android.synthetic.main.fg_local_video_list.*

import java.io.File

class LocalVideoListFragment : BaseFragment() {
    /**
     * Stays null until showLocalVideos runs with a non-null context, and every later use goes
     * through ?. so calls made before that do nothing.
     */
    private var adapter: ListAdapter<ListItem, Any>? = null
    /**
     * Inflated from the ViewStub the first time the loaded list is empty, then kept so later empty
     * results reuse the same view.
     */
    private var noDataView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fg_local_video_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup needs a Context, so a detached fragment gets no list and no listeners.
        context?.let { context ->
            showLocalVideos()
            // The back arrow appears when the stored "AuditState" flag is true or when this is not
            // an audit build; a missing key reads as false.
            val allowPlay = SharedPreferencesUtil.instance("AuditState")
                    .getData(UtilBase.getAppContext(), "AuditState", false)
            if (allowPlay || !UtilBase.isAuditVersion()) {
                audit_toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_black))
                audit_toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity?.finish()
                    }
                })

            }
            // 0xffffffff as an Int is -1, opaque white.
            StatusBarUtil.setColor(activity, 0xffffffff.toInt())
            // Replays the path stored under "Path" in "LocalPlayHistory"; an empty value, which is
            // also the default, makes the tap do nothing.
            local_history_btn.setOnClickListener {
                SharedPreferencesUtil.instance("LocalPlayHistory")
                        .getData(context, "Path", "")
                        .takeIf {
                            it.isNotEmpty()
                        }?.let { path ->
                            VideoController.openPlayPage(context, path)
                }
            }

            audit_toolbar.inflateMenu(R.menu.menu_audit)
            audit_toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.audit_action_setting -> {
                            UtilBase.startActivity(context, UtilBase.getSettingsActivityClass())
                            return true
                        }

                        R.id.audit_action_about -> {
                            UtilBase.startActivity(context, UtilBase.getAboutActivityClass())
                            return true
                        }

                    }
                    // Items other than settings and about are reported as not handled.
                    return false
                }
            })
            url_edit_box.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Popping any existing "URL_EDITOR" entry inclusively first stops repeated
                    // taps from stacking several editor dialogs on the back stack.
                    fragmentManager?.popBackStack("URL_EDITOR", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    VideoUrlEditorDialog().show(
                            fragmentManager?.beginTransaction()?.addToBackStack("URL_EDITOR")
                            , "URL_EDITOR")
                }
            })
        }
    }

    /**
     * LinkedHashMap keeps folders in the order their first video appears; for example /a/x.mp4,
     * /b/y.mp4, /a/z.mp4 give /a with count 2 and the size of x plus z, then /b with count 1.
     * Videos whose path has no parent are left out.
     */
    private fun sortByFolder(videos: List<LocalVideo>): List<LocalVideoFolder> {
        val map = LinkedHashMap<String, LocalVideoFolder>()
        for (v in videos) {
            val parent = File(v.path).parent
            if (parent != null) {
                var folderInfo = map.get(parent)
                if (folderInfo == null) {
                    // The display name is the text after the last "/", so "/sdcard/Movies" is
                    // shown as "Movies".
                    folderInfo = LocalVideoFolder(parent, parent.substringAfterLast("/"))
                    map.put(parent, folderInfo)
                }
                folderInfo.count++
                folderInfo.size += v.size
                folderInfo.videos.add(v)
            }
        }
        return map.values.toMutableList()
    }

    /**
     * Rebuilds count and size from the folder's current videos list, for example after one was
     * removed; a null item or null data leaves everything as it was.
     */
    fun updateFolder(folderItem: LocalVideoFolderItem?) {
        folderItem?.data?.count = 0
        folderItem?.data?.size = 0L
        folderItem?.data?.videos?.forEach {
            folderItem.data!!.count++
            folderItem.data!!.size += it.size
        }
    }

    private fun showLocalVideos() {
        context?.let { context ->
            adapter = ListAdapter(object : ListDataProvider<ListItem, Any>() {
                // Only page 0 returns data and it holds every folder, so later pages get null and
                // the list starts with folder rows only; video rows appear only through
                // toggleFolder.
                override fun loadData(page: Int, pageSize: Int, endItem: Any?): MutableList<Any>? {
                    if (page == 0) {
                        return sortByFolder(LocalVideoHelper.getVideos(UtilBase.getAppContext()))
                                .let {
                                    mutableListOf<Any>(*(it.toTypedArray()))
                                }
                    }
                    return null
                }

                override fun convert(item: Any): ListItem? {
                    // Anything that is not a LocalVideo is cast to LocalVideoFolder; the trailing
                    // number is the view type that getLayoutId reads.
                    return if (item is LocalVideo) LocalVideoItem(null, item, 0) else LocalVideoFolderItem(item as LocalVideoFolder, 1)
                }

            }, object : ItemPresenter<ListItem>(lv_list) {
                // view type 0: video, 1: folder
                override fun getLayoutId(viewType: Int): Int {
                    // Unknown view types fall back to the video row layout.
                    return when (viewType) {
                        0 -> R.layout.item_local_vieo
                        1 -> R.layout.item_local_vieo_folder
                        else -> R.layout.item_local_vieo
                    }
                }

                override fun getViewIds(): Array<Int> {
                    // Names the delete button and the confirmation tip, the two child views that
                    // update fetches with getView.
                    return arrayOf(R.id.item_lv_swipe_del, R.id.j_swipe_tip)
                }

                override fun update(itemHolder: ItemViewHolder?, item: ListItem?) {
                    super.update(itemHolder, item)
                    // The first tap only shows a confirmation tip inside the SwipeItemLayout row;
                    // the file is deleted when that tip is tapped.
                    getView(itemHolder, R.id.item_lv_swipe_del)?.apply {
                        setOnClickListener {
                            (itemHolder?.itemView as? SwipeItemLayout)?.showTip(TextUtil.getString(R.string.confirm_del))
                        }
                    }
                    getView(itemHolder, R.id.j_swipe_tip)?.apply {
                        setOnClickListener {
                            // Only video rows are deleted. The file goes first, and only if that
                            // succeeds is the video taken out of its folder's list, the folder row
                            // removed or recounted, and then the video row removed.
                            if (item is LocalVideoItem) {
                                try {
                                    val success = File(item.data.path).delete()
                                    if (success) {
                                        item.parent?.data?.videos?.remove(item.data)
                                        if (item.parent?.data?.videos?.size == 0) {
                                            // A folder that held one video has an empty list now,
                                            // so its row leaves instead of showing a count of 0.
                                            adapter?.remove(item.parent!!)
                                        } else {
                                            updateFolder(item.parent)
                                            adapter?.updateItem(item.parent!!)
                                        }
                                        // The video row leaves the list whether or not the
                                        // database reports a deleted row.
                                        LocalVideoHelper.delVideo(context, item)
                                        adapter?.remove(item)
                                        ToastUtils.show(TextUtil.getString(R.string.succeed_del_video, item.data.path))
                                    } else {
                                        ToastUtils.show(TextUtil.getString(R.string.failed_del_video, item.data.path))
                                    }

                                } catch (e: SecurityException) {
                                    // File.delete throws SecurityException when access is denied,
                                    // and that case gets its own message instead of a crash.
                                    ToastUtils.show(TextUtil.getString(R.string.denied_del_video, item.data.path))
                                }
                            }
                        }
                    }
                    // Tapping a video row opens the player, and tapping a folder row expands or
                    // collapses it.
                    itemHolder?.itemView?.setOnClickListener {
                        if (item is LocalVideoItem) {
                            VideoController.openPlayPage(context, item.data.path)
                        }
                        if (item is LocalVideoFolderItem) {
                            toggleFolder(item)
                        }
                    }
                }
            })

            lv_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Routes touches to SwipeItemLayout rows so they can slide open to reveal the delete
            // button.
            lv_list.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context))
            adapter?.setListLoadStateListener(object : ListLoadStateListener {
                override fun onDataInitialized(data: MutableList<Any>?) {
                    // A null or empty first result shows the no-data view, and any other result
                    // hides it.
                    if (data.isNullOrEmpty()) {
                        if (noDataView == null) {
                            synchronized(this) {
                                if (noDataView == null) {
                                    // A ViewStub can be inflated only once and leaves the view
                                    // tree afterwards, so noDataView keeps the inflated view for
                                    // later calls.
                                    view?.findViewById<ViewStub>(R.id.audit_no_local_videos)?.apply {
                                        noDataView = inflate()
                                    }
                                }
                            }
                        }
                        noDataView?.visibility = View.VISIBLE
                        // Raises the view in its parent's drawing order so it is drawn over the
                        // list.
                        noDataView?.bringToFront()
                    } else {
                        noDataView?.visibility = View.GONE
                    }
                }

            })
            adapter?.enableHeaderFooter(lv_list, true, false, 8, false)
            adapter?.showListSkeleton(lv_list, R.layout.item_skeleton_news, lv_list.layoutManager)
            adapter?.reload()
        }
    }

    public fun toggleFolder(folderItem: LocalVideoFolderItem) {
        // A folder counts as expanded when the row after it is a video row. Collapsing passes the
        // folder's current video count, and expanding inserts new rows anchored at the folder.
        if (adapter?.getNextItem(folderItem) is LocalVideoItem) {
            adapter?.remove(folderItem, folderItem.data!!.videos.size)
        } else {
            adapter?.insertItems(getVideoItems(folderItem.data!!.videos, folderItem).toMutableList<ListItem>(), folderItem)
        }
    }

    /**
     * Each row gets view type 0 and this folder as its parent, which the delete handler needs to
     * recount or remove the folder.
     */
    private fun getVideoItems(videos: List<LocalVideo>, parent: LocalVideoFolderItem): List<LocalVideoItem> {
        return videos.map {
            LocalVideoItem(parent, it, 0)
        }.toMutableList()
    }

    override fun onResume() {
        super.onResume()
    }
}
