package com.quamevan.player.filter.channel.discover

import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A channel grid cell and the binding that fills it.
 */
class ItemViewHolder(itemView: View, val binding: ViewDataBinding) : RecyclerView.ViewHolder(itemView)
