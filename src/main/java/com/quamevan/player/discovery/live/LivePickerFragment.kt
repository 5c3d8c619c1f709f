/*
 * Shows a two-level tab picker of live channels and saves each channel the user toggles to the
 * user database. onViewCreated parses the channel response off the main thread and builds the tabs
 * and pages through LiveHelper, marking channels that are already added as selected. Each click
 * becomes a LivePickAction pushed into a subject whose subscriber writes to the database one
 * action at a time on the single scheduler. changedMap records net toggles per category, so
 * closing announces a list change only when something really changed. The database subject must be
 * created before any click, and onDestroyView completes it.
 */
package com.quamevan.player.discovery.live

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.support.v7.widget.RecyclerView
import com.quamevan.player.BaseFragment
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.live.model.ChannelItem
import com.quamevan.player.discovery.rcy.ItemViewHolder
import com.quamevan.player.discovery.rcy.ListItem
import com.quamevan.player.live.Channel
import com.quamevan.player.live.ChannelCategory
import com.quamevan.player.live.ChannelResponse
import com.quamevan.player.utils.LiveBaseHelper
import com.google.gson.Gson
import com.me.jpacg.jsload.utils.LiveUtil
import com.altevia.player.db.user.UserDBHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.android.synthetic.main.fg_live_picker.view.*
import java.lang.ref.SoftReference
import java.util.concurrent.atomic.AtomicReference

class LivePickerFragment : BaseFragment() {
    companion object {
        /**
         * A null id leaves "CCI" out of the bundle, but arguments are still set, so the reader in
         * onViewCreated gets an empty bundle instead of null.
         */
        fun instance(currentChannelId: String?): LivePickerFragment {
            val fragment = LivePickerFragment()
            val args = Bundle()
            currentChannelId?.let {
                args.putString("CCI", it)
            }
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Stays null until initDbOperator runs, and every send uses ?., so an action sent before then
     * is dropped.
     */
    internal var channelDbOperator: Subject<LivePickAction>? = null
    private var disposable: Disposable? = null

    // channel ids toggled per category id while the picker is open
    private var changedMap = mutableMapOf<Long, HashSet<String>>()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fg_live_picker, container, false)

    /**
     * Stays null when no "CCI" argument was given; then no channel id matches it, and every
     * channel can be toggled.
     */
    internal val currentChannelId = AtomicReference<String>()
    private var initDisposable: Disposable? = null
    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context nothing is loaded and the close button gets no listener.
        val ctx = context ?: return
        arguments?.let {
            it.getString("CCI")?.let {
                currentChannelId.set(it)
            }
        }
        // Runs before the load starts, so the subject exists by the time any item can be clicked.
        initDbOperator()

        val load = view.live_channel_loading.apply {
            visibility = View.VISIBLE
        }
        // Loading and parsing run on io. If load or parsing gives null, nothing is emitted and the
        // loading view stays visible. The emitter never completes; errors are logged and hide the
        // loading view.
        initDisposable = Observable.create<Pair<Map<Long, List<String>>?, ChannelResponse>> { emitter ->
            LiveUtil.load(ctx)?.let {
                Gson().fromJson(it, ChannelResponse::class.java)?.let {
                    // Runs on the parsed response before the added categories are read from it.
                    LiveBaseHelper.pickNotFixedChannels(ctx, it)
                    emitter.onNext(Pair(LiveBaseHelper.getAddedLiveCategories(it), it))
                }
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                               load.visibility = View.GONE
                               val channelGroups = it.second
                               val tvSourcesChannelPages = view.tv_sources_channel_pages
                               val tvSourcesChannels = view.tv_sources_channels

                               val listRefMap: MutableMap<Long, SoftReference<RecyclerView>> = mutableMapOf()
                               LiveHelper.applyResponse(channelGroups, tvSourcesChannelPages, tvSourcesChannels, listRefMap, ctx, object : LiveHelper.LiveAction {
                                   override fun loadData(pn: Int, ps: Int, channelCategory: ChannelCategory) {
                                       // nothing here
                                   }

                                   override fun update(holder: ItemViewHolder?, item: ListItem?) {
                                   }

                                   override fun convert(item: ChannelItem) {
                                       // Example: with first = {3: ["a","b"]}, an item with cgId 3
                                       // and channelId "b" is selected, while one with cgId null
                                       // or channelId "c" is not; a null map leaves every item
                                       // unselected.
                                       val selected = it.first?.let {
                                           it.toList().filter { elem ->
                                               (item.cgId != null) && elem.first == (item.cgId)
                                           }.toMap().values.any {
                                               it.any {
                                                   item.data.channelId == it
                                               }
                                           }
                                       } ?: false
                                       item.isSelected.set(selected)
                                   }

                                   override fun onItemClick(view: View,
                                                            pos: Int,
                                                            item: ListItem) {
                                       (item as? ChannelItem)?.let { ci ->
                                           ci.data.channelId.takeIf {
                                               // The lets are inline, so the return below leaves
                                               // onItemClick itself, and the current channel is
                                               // neither toggled nor written.
                                               it == currentChannelId.get()
                                           }?.let {
                                               ToastUtils.show(TextUtil.getString(R.string.remove_current_channel_denied))
                                               return
                                           }

                                           // The selection is flipped before the action is chosen,
                                           // so the action reflects the new state.
                                           ci.isSelected?.set(ci.isSelected.get() == false)
                                           // The category comes from the tag of the currently
                                           // selected top tab; if that tag is not a
                                           // ChannelCategory, the action is still sent with a null
                                           // category, but no change is recorded.
                                           val cg = this@LivePickerFragment.view!!.tv_sources_channels.let {
                                               it.getTabAt(it.selectedTabPosition)
                                           }?.tag as? ChannelCategory
                                           // action 0 adds the channel, 2 lowers it
                                           LivePickAction((if (ci.isSelected.get() == true) {
                                               0

                                           } else {
                                               2
                                           }), cg, ci.data).let {
                                               channelDbOperator?.onNext(it)
                                           }
                                           cg?.let {
                                               change(ci.data.channelId, it.id)
                                           }
                                       }
                                   }
                               }, R.layout.item_channel_picker)
                           }, {
                               // A Throwable that is not an Exception is wrapped so LogUtil
                               // receives an Exception.
                               LogUtil.e(it as? Exception ?: Exception(it))
                               load.visibility = View.GONE
                           })


        view.live_picker_close.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack("CHANNEL_PICKER", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // Action 5 is sent only when a net change remains. Action 7 is sent on every close.
            // Action 5 goes out after the queued database writes, so the list reads them.
            if (hasChanged()) {
                // Scheduling on the single scheduler queues this behind the database writes
                // already sent to channelDbOperator, which observes on that scheduler.
                Schedulers.single().scheduleDirect {
                    LiveFragment.subject.onNext(LiveFragment.PlayAction(5, "", LiveFragment.idGen.incrementAndGet()))
                }
            }
            // This is emitted at once on the calling thread, so subscribers can see 7 before the 5
            // scheduled above.
            LiveFragment.subject.onNext(LiveFragment.PlayAction(7, "", LiveFragment.idGen.incrementAndGet()))
        }
    }

    /**
     * Toggles the channel id in its category's set: the first call adds it, and a second call for
     * the same pair removes it. Example: change("a", 3) twice leaves no entry for 3. An emptied
     * set is removed, so a category appears only while it has an odd number of toggles on some
     * channel.
     */
    internal fun change(channelId: String, cgID: Long) {
        (changedMap.get(cgID) ?: HashSet<String>().also { changedMap.put(cgID, it) }).let {
            if (!it.contains(channelId)) it.add(channelId) else it.remove(channelId)
        }
        if (changedMap.get(cgID)?.size == 0) changedMap.remove(cgID)
    }

    /**
     * Since change drops empty sets, this is true exactly when changedMap has any entry.
     */
    private fun hasChanged(): Boolean = changedMap.filter { it.value.isNotEmpty() }.isNotEmpty()

    private fun initDbOperator() {
        // A new subject is created on each view creation, replacing the field's previous value.
        channelDbOperator = PublishSubject.create<LivePickAction>()
        // action codes: 0 add, 1 remove, 2 minus
        disposable = channelDbOperator?.observeOn(Schedulers.single())?.subscribe {
            when (it.action) {
                0 -> {
                    // Each branch catches its own exception; an exception escaping the consumer
                    // would end the subscription, and every later action would be lost.
                    try {
                        UserDBHelper.addChannel(LiveBaseHelper.convert(it.category),
                                                LiveBaseHelper.convert(it.channel, it.category?.id))
                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }
                1 -> {
                    try {
                        // Removal passes no category, only the channel converted with the category
                        // id.
                        UserDBHelper.removeChannel(null,
                                                   LiveBaseHelper.convert(it.channel, it.category?.id))
                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }
                2 -> {
                    try {
                        UserDBHelper.minusChannel(LiveBaseHelper.convert(it.category),
                                                  LiveBaseHelper.convert(it.channel, it.category?.id))
                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }
            }
        }

    }

    /**
     * action takes the codes handled in initDbOperator; category and channel may be null and are
     * passed to LiveBaseHelper.convert unchanged.
     */
    internal data class LivePickAction(var action: Int,
                                       var category: ChannelCategory?,
                                       var channel: Channel?)

    override fun setEnterTransition(transition: Any?) {
        /**
         * The given transition is ignored, and the platform slide-in animation loaded from the
         * context is passed instead.
         */
        super.setEnterTransition(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left))
    }

    override fun setExitTransition(transition: Any?) {
        // Like setEnterTransition, this replaces the argument with the platform slide-out
        // animation.
        super.setExitTransition(AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right))
    }

    /**
     * Disposes the load so no callback touches the destroyed view. The subject completes, so
     * writes still queued on it finish first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Completing the subject ends the DB subscriber after the writes already queued ahead of
        // the completion.
        channelDbOperator?.onComplete()
        initDisposable?.dispose()
    }
}
