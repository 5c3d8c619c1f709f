/*
 * Holds one entry of the list returned by VideoApiService.getChannel.
 */
package com.welnolio.yilan.api.model

data class Channel(var id: String, var name: String)
