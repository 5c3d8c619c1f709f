/*
 * Plays live channels picked from per-category lists, with an optional pre-roll ad and a
 * watch-time report each time the channel changes or the view goes away. onViewCreated wires the
 * player, the picker button and the shared subject, then loadChannels fetches and filters the list
 * on an IO thread and hands it to LiveHelper. A tapped row goes to play, which resolves a stream
 * URL in the background and passes it to showPreAdThenPlay. currentChannelId, requestedChannelId,
 * playingItem and durationExt are main-thread state shared by these steps, so background results
 * check that the view or the requested channel still matches before using them.
 */
package com.quamevan.player.discovery.live

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.me.jpacg.jsload.utils.LiveUtil
import com.quamevan.player.BaseFragment
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.ad.controller.AdCallback
import com.quamevan.player.common.ad.controller.VideoLivePreAdCtr
import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.live.model.ChannelItem
import com.quamevan.player.discovery.local.VideoController
import com.quamevan.player.discovery.rcy.ItemViewHolder
import com.quamevan.player.discovery.rcy.ListItem
import com.quamevan.player.live.Channel
import com.quamevan.player.live.ChannelCategory
import com.quamevan.player.live.ChannelResponse
import com.quamevan.player.live.ChannelStreamData
import com.quamevan.player.play.widget.SuperPlayer
import com.quamevan.player.utils.LiveBaseHelper
import com.quamevan.player.utils.VideoBaseInfoReportUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.lang.ref.SoftReference
import java.util.concurrent.atomic.AtomicInteger

/**
 * The live screen: the channels the live plugin lists, as the user picked them (fixed ones, the
 * recommended ones at first, then those added in the picker), a tab per category; a channel plays
 * its first stream through the player. The picker opens over it as back-stack entry
 * "CHANNEL_PICKER" and posts PlayAction 5 (channels changed: list again) and 7 (closed: play on).
 */
class LiveFragment : BaseFragment() {
    companion object {
        /**
         * Serialized so posts from any thread reach subscribers one at a time. As a PublishSubject
         * it delivers only the actions posted after a subscriber joins.
         */
        val subject: Subject<PlayAction> = PublishSubject.create<PlayAction>().toSerialized()
        val idGen = AtomicInteger(0)
    }

    /**
     * This fragment reads only action; data and id travel with it unread here.
     */
    data class PlayAction(val action: Int, val data: String, val id: Int)

    /**
     * Cleared rather than disposed in onDestroyView, so the same container can take new work when
     * the view is created again.
     */
    private val disposables = CompositeDisposable()
    private var videoController: VideoController? = null
    private var currentChannelId: String? = null
    /**
     * Set at tap time, while currentChannelId changes only when that tap's stream arrives. The gap
     * lets a late stream result be recognized as stale.
     */
    private var requestedChannelId: String? = null
    private var playingItem: ChannelItem? = null
    /**
     * Created at each prepare and taken by reportPlay, so each prepared stream is reported at most
     * once.
     */
    private var durationExt: LiveDurationExt? = null
    private val preAdCtr = VideoLivePreAdCtr.instance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fg_live, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoController = VideoController(activity!!, view)
        val videoView = player()!!.videoView
        val prepared = videoView.getmOnPreparedListener()
        // The listener already installed is kept and called after durationExt is renewed, so the
        // player's own prepare handling still runs.
        videoView.setOnPreparedListener {
            durationExt = LiveDurationExt()
            prepared.onPrepared(it)
        }
        view.findViewById<View>(R.id.live_pick_channel).setOnClickListener {
            // The stream is paused before the picker covers it, and action 7 starts it again.
            player()?.videoView?.pause(true)
            activity!!.supportFragmentManager.beginTransaction()
                    .add(R.id.live_picker_container, LivePickerFragment.instance(currentChannelId))
                    .addToBackStack("CHANNEL_PICKER")
                    .commit()
        }
        // observeOn the main thread makes the handlers touch views on the UI thread, whatever
        // thread posted the action.
        disposables.add(subject.observeOn(AndroidSchedulers.mainThread()).subscribe {
            when (it.action) {
                5 -> loadChannels()
                // Without a played channel there is nothing to resume, so closing the picker
                // before any play leaves the player idle.
                7 -> if (currentChannelId != null) player()?.videoView?.start(true)
            }
        })
        loadChannels()
    }

    private fun player(): SuperPlayer? = view?.findViewById(R.id.video_play_super_player)

    private fun loadChannels() {
        // A detached fragment has no context and skips the load.
        val ctx = context ?: return
        view?.findViewById<View>(R.id.live_channel_loading)?.visibility = View.VISIBLE
        disposables.add(Observable.fromCallable {
            LiveBaseHelper.insertAllRecommendChannels(ctx)
            // The recommended channels are inserted before the list is filtered. A null filter
            // result throws here and, like a parse error, ends in the error handler's toast.
            LiveBaseHelper.filterChannel(ctx, Gson().fromJson(LiveUtil.load(ctx), ChannelResponse::class.java))!!
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            val root = view ?: return@subscribe
            root.findViewById<View>(R.id.live_channel_loading).visibility = View.GONE
            // A fresh map is passed each time, so the lists LiveHelper registers are not kept by
            // this fragment.
            LiveHelper.applyResponse(response, root.findViewById<ViewPager>(R.id.tv_sources_channel_pages),
                    root.findViewById<TabLayout>(R.id.tv_sources_channels), mutableMapOf<Long, SoftReference<RecyclerView>>(),
                    ctx, object : LiveHelper.LiveAction {
                override fun loadData(pn: Int, ps: Int, channelCategory: ChannelCategory) {
                }

                override fun update(holder: ItemViewHolder?, item: ListItem?) {
                }

                override fun convert(item: ChannelItem) {
                    // After a reload, the row of the channel still playing is selected again and
                    // becomes playingItem, so the highlight follows the new list.
                    if (item.data.channelId == currentChannelId) {
                        item.isSelected.set(true)
                        playingItem = item
                    }
                }

                override fun onItemClick(view: View, pos: Int, item: ListItem) {
                    (item as? ChannelItem)?.let { play(it) }
                }
            }, R.layout.item_channel_picker)
        }, {
            view?.findViewById<View>(R.id.live_channel_loading)?.visibility = View.GONE
            ToastUtils.show(R.string.video_play_no_source)
        }))
    }

    /**
     * Plays the channel's first stream, as the plugin parses it, after the live pre-roll when its
     * slot is on; once the stream is known the channel is marked as playing. The time watched
     * counts from the stream's prepare.
     */
    private fun play(item: ChannelItem) {
        val ctx = context ?: return
        val channel = item.data
        requestedChannelId = channel.channelId
        disposables.add(Observable.fromCallable {
            val streams = Gson().fromJson(LiveUtil.loadStreams(ctx, channel.channelId), ChannelStreamData::class.java)
            // Only the first stream is used. An empty stream list or a null parse result throws
            // and ends in the toast below.
            LiveUtil.parser(ctx, streams.channelStream[0].url)!!
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ url ->
            if (channel.channelId != requestedChannelId) return@subscribe
            currentChannelId = channel.channelId
            // Reported before playingItem changes, so the report carries the previous channel and
            // its time.
            reportPlay()
            playingItem?.isSelected?.set(false)
            playingItem = item
            item.isSelected.set(true)
            showPreAdThenPlay(channel, url)
        }, { ToastUtils.show(R.string.video_play_no_source) }))
    }

    private fun showPreAdThenPlay(channel: Channel, url: String) {
        val container = view?.findViewById<ViewGroup>(R.id.super_player_pre_ad_container)
        // Without the ad container, or with the ad slot off, the stream plays at once.
        if (container == null || !preAdCtr.isEnable) {
            videoController?.play(url)
            return
        }
        player()?.videoView?.pause(true)
        preAdCtr.showAd(activity!!, container, AdCallback { what, _ ->
            if ("resumePlay" == what && view != null && channel.channelId == currentChannelId) {
                container.visibility = View.GONE
                videoController?.play(url)
            }
            // The callback returns null for every event.
            null
        })
    }

    /** Reports the time the playing channel was watched ("playurl", isLive 1). */
    private fun reportPlay() {
        // Nothing is reported unless a stream was prepared since the last report.
        val ext = durationExt ?: return
        // Cleared first, so a later call before the next prepare sends nothing twice.
        durationExt = null
        // Duration and position are read from the player if its view can still be found; otherwise
        // the ext goes out without them.
        player()?.videoView?.let {
            ext.videoDuration = it.duration.toLong()
            ext.videoCurrentPos = it.currentPosition.toLong()
        }
        VideoBaseInfoReportUtil.reportTj(context, null, null, playingItem?.data?.name, ext, null,
                VideoBaseInfoReportUtil.TjEvent.PLAY)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending list and stream results are dropped first so none reach the destroyed views.
        // Then the last channel is reported and playback stops.
        disposables.clear()
        reportPlay()
        videoController?.stop()
    }
}
