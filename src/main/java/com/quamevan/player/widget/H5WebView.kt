/*
 * Extends the com.tencent.smtt WebView so outside code can watch scrolling. Each scroll change
 * first runs the base handling, then is forwarded along with the view itself to an optional
 * listener kept in a public field.
 */
package com.quamevan.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.tencent.smtt.sdk.WebView

class H5WebView : WebView {

    interface OnSVScrollChangeListener {
        fun onScrollChange(
            v: View,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        )
    }

    /**
     * Setting this to null stops scroll events from being forwarded.
     */
    var mOnScrollChangeListener :OnSVScrollChangeListener? = null

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int):
            super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?):super(context, attrs){
    }
    constructor(context: Context?):super(context){
    }

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)

        // When the listener is null, nothing is forwarded.
        mOnScrollChangeListener?.onScrollChange(this, scrollX, scrollY, oldScrollX, oldScrollY)
    }

}
