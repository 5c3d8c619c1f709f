/*
 * A list item that Gson fills with a video provider's id, name, avatar and aword, accepting either
 * the plain keys or cp_-prefixed alternates for the first three; data and viewType go on to
 * AbsListItem.
 */
package com.welnolio.yilan.api.model

import com.quamevan.player.discovery.rcy.AbsListItem
import com.google.gson.annotations.SerializedName

class VideoProvider constructor(
    @SerializedName(value = "id", alternate = ["cp_id"]) var id: String,
    @SerializedName(value = "name", alternate = ["cp_name"]) var name: String,
    @SerializedName(value = "avatar", alternate = ["cp_avatar"]) var avatar: String,
    @SerializedName(value = "aword") var aword: String,
    data: Any?,
    viewType: Int = 0
) :
    AbsListItem<Any>(data, viewType)
