/*
 * Shows one channel's video timeline as a paged RecyclerView list and mixes ad items in at a fixed
 * spacing. onViewCreated reads the "id" argument and calls initVideos, and updateListUI builds a
 * ListAdapter from there. Its data provider fetches pages through loadVideos, a blocking HTTP
 * call, and convert turns ChannelVideo into view type 0 and AdInterface into AdItem type 1. The
 * presenter's update hands each row to updateItem: videos get click and show reports, and ads are
 * scheduled through showAd and ADRunnable on adReqHandler. logId, pageIndex and adCreators are
 * shared across loads, and every access to adCreators is synchronized on the fragment.
 */
package com.welnolio.yilan

import android.content.Intent
import android.databinding.ObservableField
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.quamevan.player.common.TextUtil
import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.novel.requireView
import com.quamevan.player.discovery.rcy.ItemPresenter
import com.quamevan.player.discovery.rcy.ItemViewHolder
import com.quamevan.player.discovery.rcy.ListAdapter
import com.quamevan.player.discovery.rcy.ListDataProvider
import com.quamevan.player.discovery.rcy.ListItem
import com.quamevan.player.discovery.rcy.ListLoadStateListener
import com.quamevan.player.discovery.rcy.wrap.AbsListItem
import com.quamevan.player.discovery.rcy.wrap.WrapAdapter
import com.bumptech.glide.Glide
import com.ixtario.ad.core.XPandAdData
import com.ixtario.ad.core.XPandErr
import com.ixtario.ad.core.XpandAdListener
import com.welnolio.yilan.api.YilanClient
import com.welnolio.yilan.api.model.ChannelVideo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

class ChannelItemFragment : YilanBaseFragment() {

    companion object {
        /**
         * Because this is a BehaviorSubject, a subscriber that arrives late still receives the
         * most recently emitted ad. Only the fragment whose "position" argument is 0 subscribes to
         * it.
         */
        val stickySubject: BehaviorSubject<AdInterface> = BehaviorSubject.create<AdInterface>()
    }

    /**
     * Reset to 1 by initVideos. After each successful response it becomes last_pg + 1, or the
     * previous value + 1 when last_pg is null; for example, last_pg 3 gives 4.
     */
    private var pageIndex = 1L
    /**
     * Stays empty until the first response supplies logid. While empty, loadVideos calls
     * getNoLogTimeline; after that it calls getTimeline with this id. The value is also attached
     * to play and show reports.
     */
    private var logId: String = ""
    private var channelID: String? = null
    /**
     * Holds ads in the order they were inserted into the list, for getNextAdCreator. loadData
     * clears it when a load starts at 0, so ads from an earlier list are not looked up again.
     */
    private val adCreators = mutableListOf<AdInterface>()
    /**
     * Set from stickySubject. loadVideos puts it before the first video of the page that starts at
     * exactly AdFactory.adInterval.
     */
    private var preloadCreator: AdInterface? = null
    private var preloadAdDisposable: Disposable? = null
    /**
     * A Handler built without a Looper is bound to the thread that creates the fragment. Every
     * ADRunnable is posted here.
     */
    private val adReqHandler = Handler()
    /**
     * Mirrors setUserVisibleHint. updateItem sends show reports only while this is true.
     */
    private var isVisibleToUser = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateContentLayout(R.layout.fg_channel_item, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty adapter reporting zero items is installed first. updateListUI later replaces it
        // with the real ListAdapter.
        view.findViewById<RecyclerView>(R.id.channel_videos).adapter = object : RecyclerView.Adapter<ItemViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
                return ItemViewHolder(View(context), null)
            }

            override fun getItemCount(): Int {
                return 0
            }

            override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            }

        }
        view.findViewById<RecyclerView>(R.id.channel_videos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // A missing "position" defaults to -1, so only an explicit 0 subscribes. Errors and
        // completion from the subject are ignored, and onDestroyView disposes the subscription.
        arguments?.let { arg ->
            if (arg.getInt("position", -1) == 0) {
                preloadAdDisposable = stickySubject.observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { c ->
                    preloadCreator = c

                }, Consumer { _ ->

                }, Action { })
            }
            // An empty id shows the failed_load_data toast and builds no list.
            arg.getString("id").let { id ->
                if (id.isNotEmpty()) {
                    initVideos(id)
                } else {
                    Toast.makeText(context, getString(R.string.failed_load_data), android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Starting a channel resets the page counter before the list and its first load are set up.
     */
    private fun initVideos(id: String) {
        channelID = id
        pageIndex = 1
        updateListUI()
    }

    private fun updateListUI() {

        val dataProvider = object : ListDataProvider<ListItem, Any>() {
            // A ChannelVideo is changed in place: it gets view type 0 and an obsTitle wrapping its
            // title. An AdInterface is wrapped as an AdItem of type 1. Any other object converts
            // to null.
            override fun convert(data: Any): ListItem? {
                return if (data is ChannelVideo) {
                    data.viewType = 0
                    data.obsTitle = ObservableField<String>(data.title)
                    data
                } else if (data is AdInterface) {
                    AdItem(data, 1)
                } else {
                    null
                }
            }

            override fun loadData(start: Int, limit: Int, endItem: Any?): MutableList<Any>? {
                // A start of 0 means the list is reloading from the top, so the previous ad order
                // is dropped first. limit and endItem are not used; paging follows logId.
                if (start == 0) {
                    synchronized(this@ChannelItemFragment) {
                        adCreators.clear()
                    }
                }

                return loadVideos(start)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.channel_videos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val adapter = ListAdapter(dataProvider, object : ItemPresenter<ListItem>(requireView().findViewById<RecyclerView>(R.id.channel_videos)) {
            override fun getLayoutId(type: Int): Int {
                // Type 0 gets the video row layout; every other type gets the ad row layout.
                return if (type == 0) {
                    R.layout.item_channel_video
                } else {
                    R.layout.item_channel_ad
                }
            }

            // The ids the presenter can resolve through getView for both row layouts.
            override fun getViewIds(): Array<Int?> {
                return arrayOf(R.id.item_channel_ad_container, R.id.channel_video_img, R.id.channel_video_title, R.id.channel_video_p_avatar, R.id.channel_video_p_name, R.id.channel_video_like)
            }

            override fun update(holder: ItemViewHolder?, item: ListItem?) {
                super.update(holder, item)
                updateItem(this, holder, item)
                // While the list is settling after a fling, pending data bindings are not
                // executed. Only a video's title is set directly, so rows stay cheap to bind
                // during fast scrolls.
                if (requireView().findViewById<RecyclerView>(R.id.channel_videos) == null || requireView().findViewById<RecyclerView>(R.id.channel_videos).scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                    holder?.binding?.executePendingBindings()
                } else if (item is ChannelVideo) {
                   (getView(holder, R.id.channel_video_title) as TextView?)?.text= item?.title
                }

            }
        })
        adapter.setListLoadStateListener(object : ListLoadStateListener {
            override fun onDataInitialized(data: MutableList<Any>) {
                // An empty first load shows error_tip with no_video_data. Tapping it hides the tip
                // and reloads.
                if (data.size == 0) {
                    requireView().findViewById<TextView>(R.id.error_tip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.error_tip).text = getString(R.string.no_video_data)
                } else {
                    requireView().findViewById<TextView>(R.id.error_tip).visibility = View.GONE
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.channel_videos).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.channel_videos).isNestedScrollingEnabled = true
        requireView().findViewById<TextView>(R.id.error_tip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<TextView>(R.id.error_tip).visibility = View.GONE
                refresh()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.channel_videos).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Glide image loading pauses while the list settles and resumes on the next
                // onScrolled callback.
                if (android.support.v7.widget.RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    Glide.with(this@ChannelItemFragment).pauseRequests()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Glide.with(this@ChannelItemFragment).resumeRequests()
            }
        })
        // The first load is posted rather than run directly, so it starts only after the current
        // main-thread work, including onViewCreated, has finished.
        val handler = Handler()
        handler.post {
            refresh()
        }
    }


    /**
     * Runs the timeline request synchronously with execute(). It returns null when channelID is
     * null, when the response fails, or when the body or its data is null.
     */
    private fun loadVideos(start: Int): MutableList<Any>? {
        return channelID?.let { id ->
            var response = if (TextUtil.isEmpty(logId)) {
                YilanClient.videoApi().getNoLogTimeline(YilanHelper.getCachedUid(), id).execute()
            } else {
                YilanClient.videoApi().getTimeline(YilanHelper.getCachedUid(), id, logId).execute()
            }
            if (response.isSuccessful) {
                response.body()?.let { resp ->
                    logId = resp.logid ?: ""
                    // For example, last_pg 2 sets pageIndex to 3.
                    pageIndex = (resp.last_pg ?: pageIndex) + 1
                    resp.data?.let { d ->
                        val res = mutableListOf<Any>()
                        // Ads are interleaved with the videos every AdFactory.adInterval items
                        d.withIndex().forEach { v ->
                            if (!AdFactory.enable) {
                                // With ads disabled, each page is exactly the server's video list.
                                res.add(v.value)
                            } else {
                                // The page starting exactly at AdFactory.adInterval puts the ad
                                // received from stickySubject, recorded in adCreators, before its
                                // first video, instead of creating new ones.
                                if (start == AdFactory.adInterval && v.index == 0 && preloadCreator != null) {
                                    preloadCreator?.let { ad ->
                                        res.add(ad)
                                        synchronized(this@ChannelItemFragment) {
                                            adCreators.add(ad)
                                        }
                                    }
                                } else if ((((start == 0 && v.index > 0) || start > AdFactory.adInterval) && v.index % AdFactory.adInterval == 0)) {
                                    if (start == 0 && v.index == AdFactory.adInterval) {
                                        synchronized(this@ChannelItemFragment) {
                                            val ad = AdFactory.createAd()
                                            adCreators.add(ad)
                                            res.add(ad)
                                        }
                                    } else {
                                        synchronized(this@ChannelItemFragment) {
                                            val ad = AdFactory.createAd()
                                            adCreators.add(ad)
                                            res.add(ad)
                                        }
                                    }
                                }
                                // The video itself is always added after any ad chosen for its
                                // index.
                                res.add(v.value)
                            }
                        }
                        res
                    }
                }
            } else {
                null
            }
        }
    }

    /**
     * Returns the ad inserted right after current. It returns null when current is not in
     * adCreators (matched with equals), when it is the last one, or when the lookup throws.
     */
    private fun getNextAdCreator(current: AdInterface): AdInterface? {
        synchronized(this@ChannelItemFragment) {
            val index = adCreators.indexOf(current)
            return if (index >= 0 && index + 1 < adCreators.size) {
                try {
                    adCreators[index + 1]
                } catch (e: Throwable) {
                    null
                }
            } else {
                null
            }
        }
    }

    private fun updateItem(holder: ItemPresenter<ListItem>, baseViewHolder: ItemViewHolder?, item: ListItem?) {
        if (item is ChannelVideo) {
            // Tapping the image opens the video's h5_url through VideoHelper.videoInterface. It
            // then emits an ACT_PLAY report with the video id, the channel as referpage and the
            // current logId.
            holder.getView(baseViewHolder, R.id.channel_video_img)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val item = item
                    item?.let { item ->
                        VideoHelper.videoInterface?.open(context, item.h5_url, item.title)
                    }
                    channelID?.let { referpage ->
                        VideoHelper.dataSubject.onNext(VideoHelper.DataReport(VideoHelper.ACT_PLAY, mapOf("videoid" to item.video_id, "referpage" to "channel_${referpage}", "logid" to logId, "taskid" to "无")))
                    }
                }
            })
            val video = item
            // Rows bound while the page is hidden send no show report; setUserVisibleHint reports
            // them once the page becomes visible.
            if (isVisibleToUser) {
                sendReport(video)
            }
        } else if (item is AdItem) {
            showAd(holder, baseViewHolder, item)
        }
    }

    private fun showAd(holder: ItemPresenter<ListItem>, baseViewHolder: ItemViewHolder?, item: AdItem) {
        // A new ADRunnable is created for each bind, so removeCallbacks here only matches a post
        // of this same instance.
        val adRunnable = ADRunnable(adReqHandler, requireView().findViewById<RecyclerView>(R.id.channel_videos), holder, baseViewHolder, item)
        // When the list is not settling, the ad request waits 1000 ms. While settling it is posted
        // at once, and ADRunnable itself then keeps re-posting with a delay until settling ends.
        if (requireView().findViewById<RecyclerView>(R.id.channel_videos).scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
            adReqHandler.removeCallbacks(adRunnable)
            adReqHandler.postDelayed(adRunnable, 1000)
        } else {
            adReqHandler.removeCallbacks(adRunnable)
            adReqHandler.post(adRunnable)
        }
    }

    private fun refresh() {
        getAdapter()?.apply {
            // Does nothing when getAdapter finds no ListAdapter, for example while the empty
            // placeholder adapter is still installed.
            enableHeaderFooter(requireView().findViewById<RecyclerView>(R.id.channel_videos), true, true, 10, true)
            refresh()
        }
    }

    private fun getAdapter(): ListAdapter<*, *>? {
        // A WrapAdapter is unwrapped to its listAdapter, a plain ListAdapter is returned as is,
        // and any other adapter gives null.
        return requireView().findViewById<RecyclerView>(R.id.channel_videos)?.let {
            when (it.adapter) {
                is WrapAdapter -> {
                    (it.adapter as WrapAdapter).listAdapter
                }
                is ListAdapter<*, *> -> {
                    it.adapter as ListAdapter<*, *>
                }
                else -> {
                    null
                }
            }
        }
    }



    private fun sendReport(video: ChannelVideo) {
        // Sends nothing until channelID is set. videoid combines video_id and logId as
        // "video_id:logId".
        channelID?.let { referpage ->
            VideoHelper.dataSubject.onNext(VideoHelper.DataReport(VideoHelper.ACT_SHOW, mutableMapOf("videoid" to "${video.video_id}:${logId}", "referpage" to "channel_${referpage}")))
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onNewActIntent(intent: Intent) {
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            // The visibility hint can arrive before the view exists. In that case only the flag is
            // stored.
            if (view?.findViewById<RecyclerView>(R.id.channel_videos) == null) {
                return
            }
            val firstVisible = (requireView().findViewById<RecyclerView>(R.id.channel_videos)?.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()
            val lastVisible = (requireView().findViewById<RecyclerView>(R.id.channel_videos)?.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition()
            if (firstVisible != null && lastVisible != null) {
                getAdapter()?.also { adapter ->
                    for (i in firstVisible..lastVisible) {
                        adapter.getItem(i)?.also { video ->
                            if (video is ChannelVideo) {
                                sendReport(video)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the stickySubject subscription made in onViewCreated for the position-0 fragment.
        preloadAdDisposable?.dispose()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Forwards the system low-memory signal to Glide.
        context?.let { Glide.get(it).onLowMemory() }
    }

    /**
     * created and lastCreatedTime record whether and when ADRunnable last requested this ad. They
     * decide between rebinding and a new request.
     */
    class AdItem(data: AdInterface, type: Int) : AbsListItem<AdInterface>(data, type) {

        var created: Boolean = false
        var lastCreatedTime = 0L
    }

    /**
     * Acts only when the holder's adapter position is within one row of the visible range. For
     * example, with first 3 and last 7, positions 2 through 8 qualify. Rows outside that range are
     * skipped.
     */
    private class ADRunnable(val adReqHandler: Handler, val channel_videos: RecyclerView, val itemPresenter: ItemPresenter<ListItem>, val holder: ItemViewHolder?, val item: ChannelItemFragment.AdItem) : Runnable {

        override fun run() {
            val firstVisible = (channel_videos.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            val lastVisible = (channel_videos.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition()
            holder?.also { h ->
                val current = h.adapterPosition
                (firstVisible ?: lastVisible)?.also {
                    if (firstVisible!! - 1 <= current && lastVisible!! + 1 >= current) {
                        if (channel_videos.scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                            // An ad created within the last 30 minutes is rebound instead of requested again
                            if (item.created && item.lastCreatedTime != 0L && System.currentTimeMillis() - item.lastCreatedTime <= 30 * 60 * 1000) {
                                itemPresenter.getView(h, R.id.item_channel_ad_container)?.also { adView ->
                                    item.data.bindAd(adView as ViewGroup, true)
                                }
                            } else {
                                // created and lastCreatedTime are set before showAd is called, so
                                // a rebind within 30 minutes uses bindAd instead of a new request.
                                // onAdFailed clears created and collapses the row.
                                item.created = true
                                item.lastCreatedTime = System.currentTimeMillis()
                                showView(h.itemView)
                                h.itemView?.context?.let { ctx ->
                                    itemPresenter.getView(h, R.id.item_channel_ad_container)?.also { adView ->
                                        item.data.showAd(0, ctx, adView as ViewGroup, object : AdExtraInterface {
                                            override fun onAdFailed(err: Int, des: String) {
                                                hideView(h.itemView)
                                                item.created = false
                                            }

                                            override fun onAdClosed() {
                                            }

                                            override fun onAdLoaded() {
                                            }
                                        })
                                    }
                                }
                            }

                        } else {
                            // While the list is still settling, the request is retried 1000 ms
                            // later instead of loading during the fling.
                            adReqHandler.removeCallbacks(this)
                            adReqHandler.postDelayed(this, 1000)
                        }
                    }

                }
            }
        }

        /**
         * Restores full-width, wrap-content size only when the width is 0, which is how hideView
         * leaves a collapsed row.
         */
        private fun showView(view: View?) {
            view?.visibility = View.VISIBLE
            view?.layoutParams?.also { params ->
                if (params.width == 0) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    view.layoutParams = params
                }
            }

        }

        /**
         * Collapses the row to 0 by 0 and GONE, so a failed ad slot takes no space in the list.
         */
        fun hideView(view: View?) {
            view?.visibility = View.GONE
            val params = view?.layoutParams
            if (params?.width != 0) {
                params?.width = 0
                params?.height = 0
                view?.layoutParams = params
            }
        }
    }

    /**
     * Every callback does nothing, and onAdClosed returns false.
     */
    private val preloadAdListener = object : XpandAdListener() {
        override fun onADLoaded(adData: XPandAdData?) {
        }

        override fun onAdClicked() {
        }

        override fun onAdClosed(): Boolean {
            return false
        }

        override fun onAdFailed(err: XPandErr?) {
        }

        override fun onAdDisplay() {
        }
    }

}
