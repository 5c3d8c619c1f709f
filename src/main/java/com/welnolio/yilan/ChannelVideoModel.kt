/*
 * A ViewModel that holds the current ChannelVideo in observable LiveData for its observers.
 */
package com.welnolio.yilan

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.welnolio.yilan.api.model.ChannelVideo

class ChannelVideoModel : ViewModel() {
    val channelVideo = MutableLiveData<ChannelVideo>()
}
