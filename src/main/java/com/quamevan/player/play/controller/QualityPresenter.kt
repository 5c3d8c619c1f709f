/*
 * Shows a toggleable horizontal list of quality options inside the given view, lets the user pick
 * one, and reports the pick with its URL to a listener. initQualities records the parse time and
 * the selected name, then puts a new ListAdapter on the RecyclerView and submits the map's entries
 * as pairs. QualityHolder binds each row and highlights the row whose name matches the shared
 * AtomicReference. A row click updates that reference, hides the container, redraws the rows,
 * calls onChanged and saves the choice through QualityHelper.
 */
package com.quamevan.player.play.controller

import android.graphics.Color
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quamevan.player.common.ColorUtil
import com.quamevan.player.common.QualityHelper
import com.quamevan.player.play.R

import java.util.concurrent.atomic.AtomicReference

// Age in ms after which parsed qualities count as timed out.
const val INVALID_DURATION = 10 * 60 * 1000

class QualityPresenter(val contentView: View, val qualityChangeListener: OnQualityChangeListener?) {
    /**
     * Current quality name, shared with every QualityHolder so each row compares against it when
     * bound; until initQualities sets it, it holds an empty string.
     */
    private var selected = AtomicReference<String>("")
    interface OnQualityChangeListener {
        fun onChanged(view: View, quality: String, url: String, timeout: Boolean)
    }

    private var qualityContainer: ViewGroup? = contentView.findViewById(R.id.mediacontroller_quality_container)
    private var qualityBtn: TextView? = contentView.findViewById(R.id.mediacontroller_choose_quality)
    private var qualityList: RecyclerView? = contentView.findViewById(R.id.quality_list)
    /**
     * Each initQualities call resets this, and onChanged measures the age of the qualities from
     * it.
     */
    private var timeParsed = System.currentTimeMillis()

    private fun toggle() {
        if (qualityContainer?.visibility == View.VISIBLE) {
            qualityContainer?.visibility = View.INVISIBLE
        } else {
            qualityContainer?.visibility = View.VISIBLE
        }
    }

    init {
        qualityBtn?.setOnClickListener { toggle() }
    }

    fun initQualities(map: LinkedHashMap<String, String>? = null, selected: String? = null,
                      display: Boolean = false) {
        // Restarts the timeout window, so qualities parsed again count as fresh.
        this.timeParsed = System.currentTimeMillis()
        qualityBtn?.text = selected
        qualityBtn?.visibility = View.VISIBLE
        // Set before any rows are bound, so the matching row is highlighted on first display.
        this.selected.set(selected)
        if (map != null && map.isNotEmpty()) {

            if (qualityList != null) {
                // With reverseLayout true, the first map entry is laid out at the end of the
                // horizontal list.
                qualityList?.layoutManager = LinearLayoutManager(qualityBtn?.context!!, LinearLayoutManager.HORIZONTAL, true)
            }
            if (qualityList != null) {
                // Each call builds a fresh adapter, replacing any earlier one.
                qualityList?.adapter = object : ListAdapter<Pair<String, String>, QualityHolder>(
                        object : DiffUtil.ItemCallback<Pair<String, String>>() {
                            // Items are matched by quality name only; the URL plays no part.
                            override fun areItemsTheSame(oldItem: Pair<String, String>?, newItem: Pair<String, String>?): Boolean {
                                return oldItem?.first == newItem?.first
                            }

                            override fun areContentsTheSame(oldItem: Pair<String, String>?, newItem: Pair<String, String>?): Boolean {
                                // Contents are also compared by name alone, so a changed URL under
                                // the same name does not count as a difference.
                                return oldItem?.first == newItem?.first
                            }
                        }) {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityHolder {
                        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_quality, parent, false)
                        return QualityHolder(view)
                    }

                    override fun onBindViewHolder(holder: QualityHolder, position: Int) {
                        var item = getItem(position)
                        // The click listener captures this row's pair, so it reports this row's
                        // name and URL.
                        holder.update(this@QualityPresenter.selected, item.first, item.second, object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                qualityBtn?.text = item.first
                                qualityContainer?.visibility = View.INVISIBLE
                                this@QualityPresenter.selected.set(item.first)
                                // Rebinding every row clears the old highlight and draws the new
                                // one.
                                qualityList?.adapter?.notifyDataSetChanged()
                                onChanged(view!!, item)
                                QualityHelper.saveQuality(item.first)
                            }
                        })
                    }
                }
            }
            // If the adapter is not a ListAdapter, the cast gives null and no list is submitted.
            var adapter = qualityList?.adapter as? ListAdapter<Pair<String, String>, QualityPresenter.QualityHolder>
            adapter?.apply {
                var list: ArrayList<Pair<String, String>> = ArrayList(map.size)
                val entries = map.entries
                // Entries are copied in the LinkedHashMap's insertion order.
                entries.forEach { list.add(Pair(it.key, it.value)) }
                submitList(list)
            }
            // Forces a rebind even when DiffUtil sees no change, which covers URLs that changed
            // under the same names.
            qualityList?.adapter?.notifyDataSetChanged()
        }
    }

    fun onChanged(view: View, item: Pair<String, String>) {
        // Example: initQualities runs at 0 ms and a click comes at 660000 ms; 660000 > 600000, so
        // timeout is true.
        qualityChangeListener?.onChanged(view, item.first, item.second,
                System.currentTimeMillis() - timeParsed > INVALID_DURATION)
    }

    class QualityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val btn: TextView = itemView.findViewById(R.id.btn_quality)
        private var url: String? = null

        fun update(selected: AtomicReference<String>, quality: String, url: String, onClickListener: View.OnClickListener) {
            btn.text = quality
            // A row whose name equals the shared selection turns blue, and every other row is
            // white.
            if (selected?.get().equals(quality)) {
                btn.setTextColor(ColorUtil.getColor(R.color.blueStatus))
            } else {
                btn.setTextColor(Color.WHITE)
            }
            this.url = url
            btn.setOnClickListener(onClickListener)
        }
    }
}
