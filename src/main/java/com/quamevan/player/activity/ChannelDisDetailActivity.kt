/*
 * Shows one discovery page with a tab for each album in an album group or for each of three
 * ranking periods, chosen by the "type_discover" extra. onCreate sets the mode and title, then
 * loadDataSync builds the item list on the io scheduler. Back on the main thread it creates one
 * tab per item, with the item as the tab's tag. ChannelDisDetailFPAdapter then turns each tag into
 * a page fragment. Tab selection and page swipes keep each other in step. Each distinct album or
 * ranking shown is reported once per activity instance.
 */
package com.quamevan.player.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.widget.ImageButton
import com.quamevan.player.BR
import com.quamevan.player.R
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.utils.StatusBarUtils
import com.quamevan.player.common.utils.ToolbarUtil
import com.quamevan.player.databinding.ActChannelDisBinding
import com.quamevan.player.discovery.AlbumDetailFragment
import com.quamevan.player.discovery.RankingDetailFragment
import com.quamevan.player.filter.channel.PlaceHolderFragment
import com.quamevan.player.filter.channel.discover.RankingData
import com.quamevan.player.utils.VideoBaseInfoReportUtil
import com.altevia.player.db.film.FilmDBUtil
import com.altevia.player.db.film.bean.DiscoverAlbum
import com.altevia.player.db.film.bean.DiscoverGroup
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Mode values read from the "type_discover" extra. The base value marks that no mode was chosen.
 */
const val TYPE_DISCOVER_BASE = 100
const val TYPE_DISCOVER_ALBUM = 101
const val TYPE_DISCOVER_RANKING = 102

class ChannelDisDetailActivity : BaseActivity(), TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    var binding: ActChannelDisBinding? = null

    private var initDispose: Disposable? = null

    /**
     * This stays TYPE_DISCOVER_BASE unless onCreate matches a known type. loadDataSync reads it to
     * pick what to load.
     */
    var TYPE_DISCOVER = TYPE_DISCOVER_BASE

    /**
     * Ids already sent through reportDiscover. Ranking tabs use their pseudo ids from 10000
     * upward. The set is cleared in onDestroy.
     */
    private val alreadyReportSet = HashSet<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_channel_discover_detail)

        initBar()

        val bundle = intent.extras
        if (null != bundle) {
            // A missing key reads as 0, which matches neither branch, so no tabs or pages are ever
            // built.
            val type = bundle.getInt("type_discover")
            // binding variable BR.title holds the page title
            when (type) {
                TYPE_DISCOVER_ALBUM -> {
                    TYPE_DISCOVER = TYPE_DISCOVER_ALBUM
                    binding?.setVariable(BR.title, bundle.getString("title_discover", "专辑详情"))
                    loadDataSync(bundle.getLong("albumGroupId"))
                }
                TYPE_DISCOVER_RANKING -> {
                    TYPE_DISCOVER = TYPE_DISCOVER_RANKING
                    binding?.setVariable(BR.title, bundle.getString("title_discover", "热门排行榜"))
                    loadDataSync()
                }
            }
        }
    }

    private fun initBar() {
        val toolbar = findViewById<Toolbar>(R.id.detail_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            ToolbarUtil.setDisplayBackIcon(this, false)
            ToolbarUtil.removeShadow(this, toolbar)
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)

        findViewById<ImageButton>(R.id.imgbt_search).setOnClickListener {
            UtilBase.startActivity(this@ChannelDisDetailActivity, UtilBase.getSearchByKeywordsActivityClass())
        }

    }


    /**
     * Any earlier load is disposed before a new one starts. The source emits one list for the
     * current mode and emits nothing otherwise. In ranking mode the default albumGroupId of -1 is
     * passed but not used.
     */
    private fun loadDataSync(albumGroupId: Long? = -1) {
        initDispose?.dispose()
        initDispose = Observable.create(ObservableOnSubscribe<MutableList<Any>> {
            // An albumGroupId of -1 means no group was given, so album mode then emits nothing.
            if (TYPE_DISCOVER == TYPE_DISCOVER_ALBUM && albumGroupId != -1L) {
                val albums = FilmDBUtil.getDiscoverAlbums(this@ChannelDisDetailActivity, albumGroupId, 0, -1)
                it.onNext(albums.toMutableList());
                return@ObservableOnSubscribe
            }
            if (TYPE_DISCOVER == TYPE_DISCOVER_RANKING) {
                it.onNext(getRankingData().toMutableList());
                return@ObservableOnSubscribe
            }
        })

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

            .subscribe({
                // An empty list leaves the screen without tabs. initTab must run before
                // initViewPager because the adapter's page count is read from the tab count.
                if (it.isNotEmpty()) {
                    initTab(it);
                    initViewPager();
                }
            }, {
                LogUtil.e(it);
            });
    }

    private fun getRankingData(): List<RankingData> {
        val day = RankingData().apply {
            top_type = 0
            caption = "今日播放排行榜"
            name = "今日排行榜"
        }
        val week = RankingData().apply {
            top_type = 1
            caption = "本周排行榜"
            name = "本周排行榜"
        }
        val month = RankingData().apply {
            top_type = 2
            caption = "当月排行榜"
            name = "当月排行榜"
        }
        return mutableListOf(day, week, month);

    }

    private fun initTab(list: List<Any>) {
        // The selection listener is attached only after the loop, so the automatic selection of
        // the first tab added never reaches onTabSelected. The first item is therefore reported
        // here directly.
        list.getOrNull(0)?.let {
            reportDiscover(it)
        }
        for (item in list) {

            val tab = findViewById<TabLayout>(R.id.tablayout_channel_discover).newTab();
            if (item is DiscoverAlbum) {
                tab.text = item.sname
                tab.tag = item
            } else if (item is RankingData) {
                tab.text = item.name
                tab.tag = item
            }

            // The custom view is set before addTab, so every tab is inflated from the same item
            // layout.
            tab.setCustomView(R.layout.tab_channel_discover_item)
            findViewById<TabLayout>(R.id.tablayout_channel_discover).addTab(tab)
        }

        findViewById<TabLayout>(R.id.tablayout_channel_discover).addOnTabSelectedListener(this)


    }

    private fun initViewPager() {
        findViewById<ViewPager>(R.id.channel_dis_detail_vp).adapter =
            ChannelDisDetailFPAdapter(
                findViewById<TabLayout>(R.id.tablayout_channel_discover),
                supportFragmentManager
            )
        findViewById<ViewPager>(R.id.channel_dis_detail_vp).addOnPageChangeListener(this)
        // Page 0 matches the tab TabLayout selects first. A limit of 5 keeps up to five pages on
        // each side alive, so with three ranking tabs no page is ever rebuilt.
        findViewById<ViewPager>(R.id.channel_dis_detail_vp).currentItem = 0
        findViewById<ViewPager>(R.id.channel_dis_detail_vp).offscreenPageLimit = 5

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * smoothScroll is false, so the pager jumps straight to the page. Selecting a tab that is
     * already selected calls onTabReselected, which does nothing. This stops this listener and
     * onPageSelected from triggering each other in a loop.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        findViewById<ViewPager>(R.id.channel_dis_detail_vp)
            .setCurrentItem(tab.position, false)
        tab.tag?.let { reportDiscover(it) }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * When a page is reached by swiping, its tab is selected here. That runs onTabSelected, which
     * reports the item once.
     */
    override fun onPageSelected(position: Int) {

        findViewById<TabLayout>(R.id.tablayout_channel_discover).getTabAt(position)?.select()

    }

    /**
     * Reports an album open once per album; ranking tabs are reported as pseudo albums.
     */
    private fun reportDiscover(obj: Any) {
        if (obj is RankingData) {
            val discoverAlbum = DiscoverAlbum()
            discoverAlbum.sname = obj.name
            // Ranking tabs have no album id, so one is derived. For example, the weekly ranking
            // with top_type 1 gets id 10001, and the check against alreadyReportSet uses that id.
            discoverAlbum.id = obj.top_type + 10000L

            if (alreadyReportSet.contains(discoverAlbum.id)) {
                return
            }

            val group = DiscoverGroup()
            // Every ranking pseudo album shares this one synthetic group, id 10000.
            group.id = 10000L
            group.name = "热播排行"
            discoverAlbum.setDiscoverGroup(group)
            VideoBaseInfoReportUtil.reportAlbumOpen(this, discoverAlbum, null)
            alreadyReportSet.add(discoverAlbum.id)
        } else if (obj is DiscoverAlbum) {
            if (alreadyReportSet.contains(obj.id)) {
                return
            }
            VideoBaseInfoReportUtil.reportAlbumOpen(this, obj, null)
            alreadyReportSet.add(obj.id)
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A landscape change is answered by forcing portrait again, so the page stays
            // portrait-only.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops a load still running from calling initTab and initViewPager after
        // the activity is gone.
        initDispose?.dispose()
        alreadyReportSet.clear()
    }

    /**
     * Holds no list of its own. The page count and each page's content come from the TabLayout's
     * tabs and their tags, so pages match the tabs one for one.
     */
    class ChannelDisDetailFPAdapter(
        var tabLayout: TabLayout,
        fm: FragmentManager
    ) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return tabLayout.tabCount;
        }

        /**
         * An album tag opens an album detail for that album id, and a ranking tag opens a ranking
         * detail for its top_type.
         */
        override fun getItem(position: Int): Fragment {
            val tab = tabLayout.getTabAt(position)
            tab?.let {
                val tag = tab.tag
                if (tag is DiscoverAlbum) {
                    val bundle = Bundle()
                    bundle.putString("detailTitle", tag.sname)
                    bundle.putLong("albumId", tag.id)
                    return AlbumDetailFragment.newInstanceAlbumDetailFragment(bundle)
                }
                if (tag is RankingData) {
                    val bundle = Bundle()
                    bundle.putString("detailTitle", tag.name)
                    bundle.putInt("top_type", tag.top_type)
                    return RankingDetailFragment.newInstanceRankDetailFragment(bundle)
                }
            }
            // Used when the tab is null or its tag is neither an album nor a ranking.
            return PlaceHolderFragment()
        }
    }
}
