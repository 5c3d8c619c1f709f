/*
 * Shows the native ad in one fixed layout with a five-second skip countdown. The ad is removed and
 * onAdClosed is reported when the countdown completes or fails, or when the timer is tapped.
 * onDestroy stops the countdown.
 */
package com.quamevan.player.ad.tortelix

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import com.quamevan.player.ad.R
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.tortelix.jhsdk.model.natives.NativeAdModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class YunGPreAdCreator(adInfo: AdInfo?, listener: OnAdDisplayListener?) :
    YunGNativeAdCreator(adInfo, listener) {
    private var timer: TextView? = null
    private var countdownDisposable: Disposable? = null
    override fun getAdID(): String {
        return "U9970T"
    }

    override fun getLayoutId(type: Int): Int {
        // Every ad type, video included, uses this same layout.
        return R.layout.yg_pre
    }

    override fun fillAdUi(
        context: Context,
        type: Int,
        view: View?,
        nativeAdModel: NativeAdModel
    ) {
        super.fillAdUi(context, type, view, nativeAdModel)
        timer = view?.findViewById(R.id.ad_timer)
        // intervalRange(0, 6, 0, 1, SECONDS) emits 0 to 5, the first at once and then one per
        // second, so the label reads 5, 4, 3, 2, 1, 0 and completes about five seconds after the
        // fill.
        countdownDisposable = Observable.intervalRange(0, 6, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { l ->
                    timer?.run {
                        text =
                            getSkipTxt(context.getString(R.string.yg_time_skip_over, (5 - l)))
                    }
                },
                { t ->
                    LogUtil.e(t)
                    viewGroup?.removeAllViews()
                    listener?.doSomething("onAdClosed")
                },
                {
                    viewGroup?.removeAllViews()
                    listener?.doSomething("onAdClosed")
                })
        timer?.setOnClickListener {
            // Tapping the timer closes the ad at once; the countdown is disposed only in
            // onDestroy.
            viewGroup?.removeAllViews()
            listener?.doSomething("onAdClosed")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops further ticks and the completion callback, so no close is reported after
        // destruction.
        countdownDisposable?.dispose()
    }

    private fun getSkipTxt(txt: String): SpannableStringBuilder {
        // Splits at the first "|": for "A|B" the parts are "A", "|" and "B", coloured white, light
        // grey and red. A string without "|" gives a cut of -1, and substring throws.
        val cut = txt.indexOf("|")
        return TextUtil.getMutiColorText(
            arrayOf(
                txt.substring(0, cut),
                txt.substring(cut, cut + 1),
                txt.substring(cut + 1, txt.length)
            ), intArrayOf(Color.WHITE, Color.LTGRAY, Color.RED)
        )
    }
}
