/*
 * Fills a ViewPager and a TabLayout from a ChannelResponse so that tab i and page i show the same
 * category. applyResponse first strips the old tabs and listeners. It then builds one RecyclerView
 * per category, whose ListAdapter turns each Channel into a ChannelItem, and registers each list
 * by category id in the caller's map. Finally it installs a pager adapter over the built lists and
 * links tabs and pages both ways. LiveAction calls carry row creation, binding and clicks back to
 * the caller.
 */
package com.quamevan.player.discovery.live

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.quamevan.player.discovery.live.model.ChannelItem
import com.quamevan.player.discovery.rcy.ItemPresenter
import com.quamevan.player.discovery.rcy.ItemViewHolder
import com.quamevan.player.discovery.rcy.ListAdapter
import com.quamevan.player.discovery.rcy.ListDataProvider
import com.quamevan.player.discovery.rcy.ListItem
import com.quamevan.player.live.Channel
import com.quamevan.player.live.ChannelCategory
import com.quamevan.player.live.ChannelResponse

/**
 * Shows a channel list: a tab per category (its tag is the category) over a page per category
 * listing its channels as ChannelItem rows of the given layout; the screen hears the rows
 * through its LiveAction.
 */
object LiveHelper {
    interface LiveAction {
        fun loadData(pn: Int, ps: Int, channelCategory: ChannelCategory)
        fun update(holder: ItemViewHolder?, item: ListItem?)
        fun convert(item: ChannelItem)
        fun onItemClick(view: View, pos: Int, item: ListItem)
    }

    fun applyResponse(response: ChannelResponse,
                      pages: ViewPager,
                      tabs: TabLayout,
                      listRefMap: MutableMap<Long, java.lang.ref.SoftReference<RecyclerView>>,
                      context: Context,
                      action: LiveAction,
                      layoutId: Int) {
        // Clearing first lets a caller apply a new response to the same tabs and pages without
        // stacking listeners or duplicating tabs.
        tabs.clearOnTabSelectedListeners()
        tabs.removeAllTabs()
        pages.clearOnPageChangeListeners()
        val lists = response.channelCategories.map { category ->
            tabs.addTab(tabs.newTab().setText(category.chineseName).setTag(category), false)
            RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                val adapter = ListAdapter(object : ListDataProvider<ChannelItem, Channel>() {
                    override fun loadData(start: Int, limit: Int, endItem: Channel?): List<Channel>? {
                        action.loadData(start, limit, category)
                        // The category's whole channel list comes back for any start and limit;
                        // the action only hears about the request.
                        return category.channels
                    }

                    override fun convert(data: Channel): ChannelItem? =
                            ChannelItem(data, 0).apply {
                                // cgId is set before the action sees the item, so the caller can
                                // read the category.
                                cgId = category.id
                                action.convert(this)
                            }
                }, object : ItemPresenter<ChannelItem>(this) {
                    // Every view type uses the same row layout.
                    override fun getLayoutId(viewType: Int): Int = layoutId

                    override fun getViewIds(): Array<Int>? = null

                    override fun onItemClick(view: View, position: Int, data: ChannelItem) =
                            action.onItemClick(view, position, data)

                    override fun update(holder: ItemViewHolder, data: ChannelItem) {
                        // The default binding runs first, then the action sees the bound row.
                        super.update(holder, data)
                        action.update(holder, data)
                    }
                })
                this.adapter = adapter
                adapter.reload()
                // Keyed by category id, so a category whose id is already in the map replaces that
                // entry.
                listRefMap[category.id] = java.lang.ref.SoftReference(this)
            }
        }
        pages.adapter = object : PagerAdapter() {
            override fun getCount(): Int = lists.size

            // Each page's key is the RecyclerView itself, so identity decides a match.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    lists[position].also { container.addView(it) }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
                    container.removeView(obj as View)
        }
        pages.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(pages))
        // Selecting tab 0 moves the pager to page 0 through the listener above. An empty response
        // has no tab and selects nothing.
        tabs.getTabAt(0)?.select()
    }
}
