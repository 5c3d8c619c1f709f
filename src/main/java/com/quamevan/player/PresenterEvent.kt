package com.quamevan.player

data class PresenterEvent(val action: Int, val data: Any?)
