package com.quamevan.player.discovery.novel

import android.support.v4.app.Fragment
import android.view.View

/** Fragment.requireView() of later support libraries, which support library 28 lacks. */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")
