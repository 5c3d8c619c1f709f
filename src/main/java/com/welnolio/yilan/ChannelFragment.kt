/*
 * Fetches the channel list from the video API and builds one tab and one ViewPager page per
 * channel. Each page is a ChannelItemFragment that gets the channel id and its position as
 * arguments. Subclasses supply the layout id and set up the bar. Two listeners keep tab selection
 * and page swipes in step, and each moves the other only when the positions differ. On a failed
 * call or a null body an error tip is shown, and tapping the tip hides it and requests the
 * channels again.
 */
package com.welnolio.yilan

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.novel.requireView
import com.welnolio.yilan.api.YilanClient
import com.welnolio.yilan.api.model.ApiResult
import com.welnolio.yilan.api.model.Channel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class ChannelFragment : YilanBaseFragment() {
    /**
     * One entry per channel. Only id, title and fragment are set here, so icon and tag stay null.
     */
    private data class ChannelNavItem(
        var id: String,
        var title: String,
        var fragment: ChannelItemFragment,
        var icon: Drawable? = null,
        var tag: Any? = null
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateContentLayout(getLayoutId(), inflater, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the error tip hides it and retries the channel request.
        requireView().findViewById<TextView>(R.id.channel_error_tip).setOnClickListener {
            requireView().findViewById<TextView>(R.id.channel_error_tip).visibility = View.GONE
            initItems()
        }

        initItems()

        // initItems only enqueues the request, so setUpBar runs before any tabs or pages exist.
        setUpBar(this.context, view)
    }

    private fun initPapers(items: List<ChannelNavItem>) {
        requireView().findViewById<ViewPager>(R.id.channel_paper).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The tabCount check keeps a swipe from selecting a tab that does not exist. select()
            // fires onTabSelected, which finds the pager already at this position and does nothing
            // more.
            override fun onPageSelected(position: Int) {
                if (position < requireView().findViewById<TabLayout>(R.id.channel_nav).tabCount) {
                    val tab = requireView().findViewById<TabLayout>(R.id.channel_nav).getTabAt(position)
                    if (tab != null) {
                        if (!tab.isSelected) {
                            tab.select()
                        }
                    }
                }
            }
        })
        val pager = requireView().findViewById<ViewPager>(R.id.channel_paper)
        // getItem returns the prebuilt fragment for that position from items, so page i is always
        // the fragment made for channel i.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Pass the channel id and page position to the page fragment
                val fragment = items[position].fragment
                val args = Bundle()
                args.putString("id", items[position].id)
                args.putInt("position", position)
                fragment.arguments = args
                return items[position].fragment
            }

            override fun getCount(): Int {
                return items.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return super.instantiateItem(container, position)
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                super.destroyItem(container, position, obj)
            }
        }
        // Keeps up to four pages on each side of the current one alive. For example, with six
        // channels, viewing page 0 keeps pages 1 to 4 created.
        requireView().findViewById<ViewPager>(R.id.channel_paper).offscreenPageLimit = 4
    }

    /**
     * Adds tabs in list order, so tab index i matches pager position i. Icons are cleared on every
     * tab.
     */
    private fun initTabs(items: List<ChannelNavItem>) {
        for (item in items) {
            val tab = requireView().findViewById<TabLayout>(R.id.channel_nav).newTab()
            tab.text = item.title
            tab.tag = item.tag
            tab.icon = null
            requireView().findViewById<TabLayout>(R.id.channel_nav).addTab(tab)
        }
        requireView().findViewById<TabLayout>(R.id.channel_nav).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Moves the pager only when it differs from the tab. For example, a swipe to page 2
            // selects tab 2, and here 2 equals 2, so nothing happens.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val selectedTabPosition = tab.position
                    val currentPosition = (requireView().findViewById<ViewPager>(R.id.channel_paper)).currentItem
                    if (selectedTabPosition != currentPosition) {
                        requireView().findViewById<ViewPager>(R.id.channel_paper).currentItem = tab.position
                    }
                }
            }

        })
    }

    abstract fun getLayoutId(): Int
    abstract fun setUpBar(context: Context?, view: View)

    /**
     * Each callback returns early when the fragment has no view, because every branch touches
     * views and the reply can arrive after the view is gone.
     */
    private fun initItems() {
        YilanClient.videoApi().getChannel().enqueue(object : Callback<ApiResult<List<Channel>>> {
            override fun onFailure(call: Call<ApiResult<List<Channel>>>, t: Throwable) {
                if (view == null) return
                showFailedLoadData(getString(R.string.failed_refresh_click))
            }

            override fun onResponse(call: Call<ApiResult<List<Channel>>>, response: Response<ApiResult<List<Channel>>>) {
                if (view == null) return
                // Retrofit gives a null body for unsuccessful HTTP responses, and that case falls
                // to the generic error below.
                val res = response.body()
                if (res != null) {
                    requireView().findViewById<TextView>(R.id.channel_error_tip).visibility = View.GONE
                    val list = res.data
                    if (list != null) {
                        // Tabs are built before the pager from the same list, so both use the same
                        // channel order.
                        val items = list.map { ChannelNavItem(it.id, it.name, ChannelItemFragment()) }
                        initTabs(items)
                        initPapers(items)
                    } else {
                        // When the data is null, the server's retmsg is shown, falling back to the
                        // generic refresh text.
                        val msg = res.retmsg ?: getString(R.string.failed_refresh_click)
                        showFailedLoadData(msg)
                    }
                } else {
                    showFailedLoadData(getString(R.string.failed_refresh_click))
                }
            }
        })
    }

    /**
     * Shows the tip with msg. The tip's click handler hides it again and triggers a retry.
     */
    private fun showFailedLoadData(msg: String) {
        requireView().findViewById<TextView>(R.id.channel_error_tip).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.channel_error_tip).text = msg
    }
}
