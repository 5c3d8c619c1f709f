/*
 * Reads the external MediaStore video table into LocalVideo objects and deletes videos by file
 * path. For each row, getVideos reads the file size from disk and decodes one frame to get the
 * video's dimensions. It then builds a display string from whichever of these is available. A
 * failed frame decode is logged and the row is still kept. Any other error stops the scan and
 * returns the videos gathered so far.
 */
package com.quamevan.player.discovery.local

import android.content.Context
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.provider.MediaStore

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.discovery.R

import java.io.File

class LocalVideoHelper {

    companion object {
        fun getLocalVideos() {

        }

        /**
         * Returns an empty list when the query fails or yields no rows; the cursor is closed in
         * every case.
         */
        internal fun getVideos(context: Context): List<LocalVideo> {
            val videos = mutableListOf<LocalVideo>()
            val videoUrl = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val resolver = context.contentResolver
            val projection = arrayOf(
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED
            )
            var cursor: Cursor? = null

            try {
                cursor = resolver.query(videoUrl, projection, null, null, null)
                if (cursor.moveToFirst()) {
                    do {
                        val path =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                        val name =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
                        val dateAdded =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                        val duration =
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))

                        val file = File(path)
                        // A missing file gives size 0, which rules out the size-based display text
                        // below.
                        val size = if (file.exists()) file.length() else 0L
                        var width = 0
                        var height = 0
                        var mmr: MediaMetadataRetriever? = null
                        // A retriever is made for each row and released in finally, with any
                        // release error swallowed; a null frame throws at the !! and is logged,
                        // leaving width and height at 0.
                        try {
                            mmr = MediaMetadataRetriever()
                            mmr.setDataSource(path)
                            val bitmap = mmr.frameAtTime
                            width = bitmap!!.width
                            height = bitmap.height
                        } catch (e: Exception) {
                            LogUtil.e(e)
                        } finally {
                            runCatching { mmr?.release() }
                        }

                        // Dimensions take priority: a 1920 by 1080 frame gives the ratio label
                        // followed by "1920 x 1080"; with no frame but a nonzero size, the size
                        // label plus formatSize(size); with neither, an empty string.
                        val ratio = when {
                            width > 0 -> {
                                TextUtil.getString(R.string.lv_ratio) + width + " x " + height
                            }
                            size > 0 -> {
                                TextUtil.getString(R.string.lv_size) + TextUtil.formatSize(size)
                            }
                            else -> {
                                ""
                            }
                        }
                        // Type and size are not passed to the constructor, so apply sets them
                        // before the entry is added to the result.
                        LocalVideo(path, name, null, dateAdded, duration, ratio).apply {
                            type = LocalVideo.Type.Video
                            this.size = size
                            videos.add(this)
                        }
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                LogUtil.e(e)
            } finally {
                cursor?.close()
            }
            return videos
        }

        /**
         * Deletes MediaStore rows whose DATA column equals the item's path and returns the
         * resolver's deleted-row count, or 0 for a null item.
         */
        fun delVideo(context: Context, item: LocalVideoItem?): Int {
            return item?.let {
                val selection = MediaStore.Video.Media.DATA + "=?"
                context.contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, arrayOf("${it.data?.path}"))
            }?:0
        }
    }
}
