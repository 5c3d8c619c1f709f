@file:JvmName("QualityPresenterKt")

package com.quamevan.player.play.controller

// Age in ms after which parsed qualities count as timed out.
const val INVALID_DURATION = 10 * 60 * 1000
