/*
 * Callback that UI code implements to open a URL with a title.
 */
package com.welnolio.yilan

import android.content.Context

/**
 * UI操作接口
 */
interface VideoInterface {
    fun open(context: Context?, url: String, title: String)
}
