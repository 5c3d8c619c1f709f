/*
 * Fills a three-column grid with channels and discovery entries read from the film database, and
 * opens the matching detail screen when an item is tapped. init sets up the grid, the span lookup
 * and the spacing decoration, attaches the adapter, then calls loadDataSync. That method runs
 * loadData on the IO scheduler and swaps the result into items on the main thread. Each item's
 * view type chooses both its layout in getLayId and its span width, while actionListener chooses
 * the target screen from the runtime type of the item's data. items is the state shared by loading
 * and binding, and it is replaced only on the main thread.
 */
package com.quamevan.player.filter.channel

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.quamevan.player.activity.TYPE_DISCOVER_ALBUM
import com.quamevan.player.activity.TYPE_DISCOVER_RANKING
import com.quamevan.player.common.DimensUtil
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.widget.XItemDecoration
import com.quamevan.player.filter.BR
import com.quamevan.player.filter.R
import com.quamevan.player.filter.channel.discover.AbsChaListItem
import com.quamevan.player.filter.channel.discover.ChannelListItem
import com.quamevan.player.filter.channel.discover.ItemViewHolder
import com.altevia.player.db.film.DBFilmManager
import com.altevia.player.db.film.FilmDBUtil
import com.altevia.player.db.film.bean.Channel
import com.altevia.player.db.film.bean.DiscoverGroup

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class ChannelFgAdapter(var rcy: RecyclerView) : RecyclerView.Adapter<ItemViewHolder>() {
    /**
     * Nothing is bound until the first load delivers a non-empty list.
     */
    private val items: MutableList<AbsChaListItem<Any>> = mutableListOf()
    /**
     * This is the subscription of the latest load. It is disposed before a new load starts, so an
     * older load cannot deliver its list afterwards.
     */
    private var initDispose: Disposable? = null


    /**
     * viewType is the item's own type from getItemViewType, which getLayId turns into a layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context), getLayId(viewType), parent,
                false
        )

        return ItemViewHolder(binding.root, binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Every layout receives the item's data under the same chaItem variable, whatever its
        // type.
        holder.binding.setVariable(BR.chaItem, items[position].data)
        // This applies the binding at once rather than on the next frame, so a recycled view never
        // shows the previous item's data.
        holder.binding.executePendingBindings()
        // The listener reads items at click time, using the position captured when the view was
        // bound.
        holder.itemView.setOnClickListener { actionListener(items[position]) }
    }

    override fun getItemViewType(position: Int): Int {

        // Positions past the end fall back to type 0, which getLayId maps to the placeholder
        // layout.
        return if (position < items.size) {
            items[position].getViewType()
        } else {
            0
        }
    }

    // View types: 1 channel, 2 ranking / discover group, 3 placeholder, 4 divider line
    private fun getLayId(viewType: Int): Int {
        return when (viewType) {
            1, 2 -> R.layout.item_channel_discover
            3 -> R.layout.item_channel_discover_placeholder
            4 -> R.layout.item_channel_discover_line
            else -> R.layout.item_channel_discover_placeholder
        }
    }

    fun init() {
        rcy.layoutManager = GridLayoutManager(rcy.context, 3)
        (rcy.layoutManager as? GridLayoutManager)?.spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    // Every other type takes one of the three cells. For example, with 7 channels
                    // the placeholder takes the second cell of the third row, so the full-width
                    // line starts a fresh fourth row.
                    override fun getSpanSize(position: Int): Int {
                        // the divider line spans the full row
                        if (items[position].getViewType() == 4) {
                            return 3
                        }
                        return 1
                    }
                }
        // The spacing comes from channel_divider_v. Each call to init adds another decoration to
        // rcy.
        rcy.addItemDecoration(
                XItemDecoration(
                        0, 0, DimensUtil.getDimen(R.dimen.channel_divider_v).toInt(), 0, 0, 0
                ).setIfAddLeftStartDecoration(true)
        )
        rcy.setAdapter(this)
        loadDataSync()
    }

    private fun loadDataSync() {
        if (initDispose != null) {
            initDispose!!.dispose()
        }

        // One list is emitted with no onComplete. The database work runs on an IO thread and both
        // consumers run on the main thread.
        initDispose = Observable.create(ObservableOnSubscribe<List<AbsChaListItem<Any>>> { it.onNext(loadData()) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<List<AbsChaListItem<Any>>> {
                    override fun accept(list: List<AbsChaListItem<Any>>) {
                        // An empty result keeps the current items instead of blanking the grid.
                        // This happens when the channel query throws, since the fixed entries are
                        // added only after that query succeeds.
                        if (!list.isEmpty()) {
                            if (!items.isEmpty()) {
                                items.clear()
                            }
                            items.addAll(list)
                            notifyDataSetChanged()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        LogUtil.e(e)
                    }
                })
    }

    /**
     * Concurrent calls on one adapter run one at a time.
     */
    @Synchronized
    private fun loadData(): MutableList<AbsChaListItem<Any>> {
        val list: MutableList<AbsChaListItem<Any>> = ArrayList()
        try {
            // Channels come first, one type-1 item each.
            val dbChannels = DBFilmManager.getChannel(rcy.context)
            for (channel in dbChannels) {
                list.add(ChannelListItem(1, channel))
            }
            // Fixed entries follow the channels: a placeholder, the full-width line, then the
            // ranking entry, a type-2 item whose data is a plain string.
            list.add(ChannelListItem(3, ""))
            list.add(ChannelListItem(4, ""))
            list.add(ChannelListItem(2, TextUtil.getString(R.string.discovery_ranking)))

            // Each discover group becomes a further type-2 item after the ranking entry.
            val groups = FilmDBUtil.getDiscoverGroups(UtilBase.getAppContext(), 0, -1)
            for (group in groups) {
                list.add(ChannelListItem(2, group))
            }
            return list

        } catch (e: Exception) {
            // The items added before the failure are still returned, so an error in the group
            // query keeps the channels and fixed entries.
            LogUtil.e(e)
        }

        return list
    }

    /**
     * The target is chosen from the data's runtime type. The placeholder and line items hold an
     * empty string with types 3 and 4, so tapping them does nothing.
     */
    private fun actionListener(item: AbsChaListItem<Any>) {
        val data = item.data
        if (data is Channel) {
            val channelEvent = ChannelDetailFragment.ChannelEvent()
            channelEvent.channelId = data.id
            // The event is posted as sticky, so subscribers that register after this call still
            // receive it. The id is also passed in the bundle as channelId.
            EventBus.getDefault().postSticky(channelEvent)
            val bundle = Bundle()
            bundle.putLong("channelId", data.id)
            UtilBase.startActivity(rcy.context, UtilBase.getChannelDetailActivityClass(), bundle, false)
        } else if (data is String && item.getViewType() == 2) {
            // ranking entry
            val bundle = Bundle()
            // The ranking screen gets the string itself as its title.
            bundle.putInt("type_discover", TYPE_DISCOVER_RANKING)
            bundle.putString("title_discover", data)
            UtilBase.startActivity(rcy.context, UtilBase.getChannelDisDetailActivityClass(), bundle, false)
        } else if (data is DiscoverGroup) {
            // album group entry
            val bundle = Bundle()
            bundle.putInt("type_discover", TYPE_DISCOVER_ALBUM)
            bundle.putString("title_discover", data.name)
            // The group's id goes along with its name, so the detail screen receives both the
            // title and albumGroupId.
            bundle.putLong("albumGroupId", data.id)
            UtilBase.startActivity(rcy.context, UtilBase.getChannelDisDetailActivityClass(), bundle, false)
        }

    }

}
