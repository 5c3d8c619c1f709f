/*
 * Stores live categories and their channels through DAOs from getSession on the app context,
 * looking up the session again for each write or query. Each channel carries a state flag: the add
 * paths write 0, the minus paths write 1, and batchReverse flips it. The batch paths flatten a
 * category-to-channels map, set the state on every channel, then write all categories and then all
 * channels in two separate insertOrReplaceInTx calls. The object also deletes a database's journal
 * file and exposes the user database path.
 */
package com.altevia.player.db.user

import android.content.Context
import com.quamevan.player.common.UtilBase
import com.quamevan.player.paly.download_base.DBManagerBase
import com.altevia.player.db.user.bean.LiveCategory
import com.altevia.player.db.user.bean.LiveChannel
import java.io.File

class UserDBHelper(context: Context) : DBManagerBase(context) {

    companion object {
        fun queryChannelsCount(): Long {
            return getSession(UtilBase.getAppContext()).liveCategoryDao.count()
        }

        fun queryChannels(): MutableList<LiveCategory>? {
            return getSession(UtilBase.getAppContext()).liveCategoryDao.queryBuilder().build().list()
        }

        /**
         * Sets state 0 on the category, not the channel; either argument may be null and is then
         * skipped. The result is always 0, whatever was written.
         */
        fun addChannel(category: LiveCategory?, channel: LiveChannel?): Long {

            if (category != null) {
                category.setState(0)
                getSession(UtilBase.getAppContext()).liveCategoryDao.insertOrReplace(category)
            }

            if (channel != null) {
                getSession(UtilBase.getAppContext()).liveChannelDao.insertOrReplace(channel)
            }
            return 0
        }

        fun addChannels(recommends: Map<LiveCategory, List<LiveChannel>>) {
            batchInsertOrReplace(recommends, 0)
        }

        fun addChannels(liveCategory: List<LiveCategory>) {
            getSession(UtilBase.getAppContext()).liveCategoryDao.insertOrReplaceInTx(liveCategory)
        }

        /**
         * Changes the caller's channel objects in place before saving them, so the map's lists
         * show the new state afterwards.
         */
        private fun batchInsertOrReplace(liveCategories: Map<LiveCategory, List<LiveChannel>>, state: Int){
            val liveChannels = liveCategories.flatMap { entry ->
                entry.value.map {
                    it.setState(state)
                    it
                }
            }
            batchInsertOrReplace(liveCategories.keys.toMutableList(), liveChannels)
        }

        private fun batchInsertOrReplace(liveCategories: List<LiveCategory>, liveChannels: List<LiveChannel>) {
            getSession(UtilBase.getAppContext()).liveCategoryDao.insertOrReplaceInTx(liveCategories)
            getSession(UtilBase.getAppContext()).liveChannelDao.insertOrReplaceInTx(liveChannels)
        }

        /**
         * Deletes the stored row whose Id matches the channel's id; if no row matches, no channel
         * is deleted. The category is deleted either way, even if channels still point to it.
         */
        fun removeChannel(category: LiveCategory?, channel: LiveChannel?) {

            if (channel != null) {
                getSession(UtilBase.getAppContext()).liveChannelDao.queryBuilder().where(
                    LiveChannelDao.Properties.Id.eq(channel.id)
                ).list().firstOrNull()?.let {
                    getSession(UtilBase.getAppContext()).liveChannelDao.delete(it)
                }
            }

            if (category != null) {
                getSession(UtilBase.getAppContext()).liveCategoryDao.delete(category)
            }
        }

        /**
         * Only the channel's state becomes 1; the category is saved as passed.
         */
        fun minusChannel(category: LiveCategory?, channel: LiveChannel?) {
            if (category != null) {
                getSession(UtilBase.getAppContext()).liveCategoryDao.insertOrReplace(category)
            }

            if (channel != null) {
                channel.setState(1)
                getSession(UtilBase.getAppContext()).liveChannelDao.insertOrReplace(channel)
            }
        }

        fun batchMinus(liveCategories: Map<LiveCategory, List<LiveChannel>>) {
            batchInsertOrReplace(liveCategories, 1)
        }

        fun batchAdd(liveCategories: Map<LiveCategory, List<LiveChannel>>) {
            batchInsertOrReplace(liveCategories, 0)
        }

        fun batchReverse(liveCategories: Map<LiveCategory, List<LiveChannel>>) {
            val liveChannels = liveCategories.flatMap { entry ->
                entry.value.map {
                    // abs(state - 1) turns 0 into 1 and 1 into 0; any other value is also changed,
                    // for example 2 becomes 1.
                    it.setState(Math.abs(it.state - 1))
                    it
                }
            }
            batchInsertOrReplace(liveCategories.keys.toMutableList(), liveChannels)
        }

        fun deleteDBJournal(strDBPath: String) {
            try {
                // A path P becomes P-journal; failures are printed and swallowed, and a missing
                // file or a directory is left alone.
                val file = File(strDBPath + "-journal")
                if (file.exists() && file.isFile) {
                    file.delete()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Computed again on each read, from the context's path for the database named WMUserDB.
         */
        val userDbPath: String
            get() = UtilBase.getAppContext().getDatabasePath("WMUserDB").absolutePath
    }
}
