/*
 * Chooses which episode stage of a film to play next or first, and which source to use for each
 * episode number. An instance holds a stage list and the selected episode index; getNextStage on
 * the instance reads both, so setFilmStages and setSelectedIndex must be called first. The
 * companion functions are stateless: they load stages through FilmDBUtil, group them by episode
 * index or by source, and keep one stage per index using the source ranking in
 * PluginMidWareManager.originOrder. Channel id 3 flips ordering throughout, so "next" means the
 * nearest smaller index and lists run in descending order.
 */
package com.quamevan.player.paly

import android.content.Context
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.plugins.PluginMidWareManager
import com.altevia.player.db.film.FilmDBUtil
import com.altevia.player.db.film.FilmStageDao
import com.altevia.player.db.film.bean.FilmMain
import com.altevia.player.db.film.bean.FilmStage
import java.util.TreeMap

class EpisodeUtils() {
    /**
     * Stage list consulted by the instance getNextStage overloads; null until setFilmStages is
     * called.
     */
    private var filmStages: List<FilmStage>?=null
    private var selectedIndex: Long? = null
    /**
     * Value selectedIndex held before the most recent setSelectedIndex call, or null if it has
     * been set at most once.
     */
    private var lastSelectedIndex:Long?=null

    fun getLastSelectedIndex():Long?{
        return lastSelectedIndex
    }
    fun getSelectedIndex(): Long? {
        return selectedIndex
    }

    fun getNextStage():FilmStage?{
        var stage:FilmStage?=null
        if(filmStages!=null){
            val size=filmStages?.size?:0
            // selectedIndex is force-unwrapped, so setSelectedIndex must have been called before
            // this method.
            val selectedId:Long = selectedIndex!!


            var isReversedOrder:Boolean = false
            if(size>0){
                // The direction comes from the first stage's film only; an empty list keeps
                // forward order and simply yields no stage.
                val filmMain = filmStages!![0]!!.filmMain
                if(filmMain.channel_id==3L){
                    isReversedOrder = true
                }
            }
            stage= getNextStage(filmStages!!,selectedId,isReversedOrder)
        }
        return stage
    }

    /**
     * Same as the no-argument version, but the caller supplies the channel id that decides
     * direction, and filmStages must already be set.
     */
    fun getNextStage(channel_id:Long?):FilmStage?{
        var stage:FilmStage?=null
        var isReversedOrder=false
            val selectedId:Long = selectedIndex!!
            if (channel_id==3L){
                isReversedOrder = true
            }
            stage= getNextStage(filmStages!!,selectedId,isReversedOrder)
        return stage
    }

    companion object {

        /**
         * Stateless version of the instance method: direction comes from the first stage's channel
         * id, and a null list returns null.
         */
        fun getNextStage(filmStages:List<FilmStage>?,selectedId:Long):FilmStage?{
            var stage:FilmStage?=null
            if(filmStages!=null){
                val size=filmStages?.size?:0
                var isReversedOrder:Boolean = false

                if(size>0){
                    val filmMain = filmStages[0]!!.filmMain
                    if(filmMain.channel_id==3L){
                        isReversedOrder = true
                    }
                }
                stage=  getNextStage(filmStages,selectedId,isReversedOrder)
            }
            return stage
        }

        /**
         * Loads the film's stages grouped by a string key, reduces them to one stage per episode
         * via filterStage, and finds the next episode. If priorityPlaybackSource is one of the map
         * keys and that group has a stage with the same stage_index, that stage is returned
         * instead, so the episode number stays the same while the source changes. A null current
         * index or an empty map returns null.
         */
        fun getNextStage(
            filmId: String,
            currentStageIndex: Long?,
            channelId: Long?,
            priorityPlaybackSource:String?): FilmStage? {
            val sourceStageMap=getClassifyStage(filmId,channelId)
            if(currentStageIndex==null || sourceStageMap==null || sourceStageMap.size==0){
                return null;
            }
            var selectAnthologyStage:FilmStage? = null
            selectAnthologyStage= getNextStage(filterStage(sourceStageMap),currentStageIndex,channelId==3L)
            if (selectAnthologyStage!=null){
                // hasPrioritySource is null when no priority source is given, which the next check
                // treats as absent.
                val hasPrioritySource=priorityPlaybackSource?.let { sourceStageMap.containsKey(it) }
                if(hasPrioritySource!=null&&hasPrioritySource){
                    val stage = sourceStageMap.get(priorityPlaybackSource)?.find { filmStage: FilmStage? -> filmStage?.stage_index == selectAnthologyStage.stage_index }
                    if(stage!=null){
                        return stage
                    }else{
                        return selectAnthologyStage
                    }

                }else{
                    return selectAnthologyStage
                }
            }

            return null
        }

        /**
         * Picks the stage right after currentStageIndex (the nearest larger index),
         * or in reversed order the one right before it (the nearest smaller index).
         */
        @JvmOverloads
        fun getNextStage(filmStages:List<FilmStage>,currentStageIndex:Long,isReversedOrder:Boolean):FilmStage?{
            // nearestIndex -1 means nothing matched yet; -1 can never clash with a real match
            // because only indices above 0 qualify.
            var selectStage: FilmStage? = null
            var nearestIndex:Long = -1
            val size = filmStages.size
            for(i in 0 until size){
                val filmStage = filmStages[i]
                // Every stage must have a non-null stage_index; this is enforced by the
                // force-unwrap.
                val stageIndex = filmStage!!.stage_index!!
                // Example forward with indices [1,4,6] and current 2: 4 becomes nearest, 6 is not
                // closer, result 4. An exact current+1 match stops the loop at once. If no index
                // is larger than current, the result is null.
                if((!isReversedOrder&&stageIndex>currentStageIndex)&&stageIndex>0){
                    if(stageIndex==currentStageIndex+1){
                        selectStage=filmStage
                        break;
                    }
                    if(nearestIndex==-1L){
                        nearestIndex= stageIndex
                        selectStage=filmStage
                    }else{
                        if(nearestIndex>stageIndex){
                            nearestIndex= stageIndex
                            selectStage=filmStage
                        }
                    }
                }else if(isReversedOrder&&stageIndex<currentStageIndex&&stageIndex>0){
                    if(stageIndex==currentStageIndex-1){
                        selectStage=filmStage
                        break;
                    }
                    if(nearestIndex==-1L){
                        nearestIndex= stageIndex
                        selectStage=filmStage
                    }else{
                        // nearestIndex holds the largest smaller index here.
                        if(nearestIndex<stageIndex){
                            nearestIndex= stageIndex
                            selectStage=filmStage
                        }
                    }
                }
            }
            return selectStage
        }

        /**
         * Returns the film's stages grouped by episode index, via classifySourceStages.
         */
        fun getMulSourcesStage(
            context: Context,
            filmId: String,
            channelId: Long?
        ): Map<Long?, List<FilmStage?>?>? {
            val stages = FilmDBUtil.getFilmStages(context, filmId, channelId)
            return classifySourceStages(stages)
        }

        fun classifySourceStages(stages: List<FilmStage?>): Map<Long?, List<FilmStage?>?>? {
            // LinkedHashMap keeps episode indices in first-seen order, and each list keeps the
            // input order of its stages.
            val map: MutableMap<Long?, List<FilmStage?>?> = LinkedHashMap()
            for (stage in stages) {
                // A null element in stages throws here; stages with the same index, e.g. from
                // several sources, share one list.
                val stage_index = stage!!.stage_index
                // The cast holds because every list put into this map is the ArrayList created
                // just below.
                var filmStages: MutableList<FilmStage?>? = map[stage_index] as MutableList<FilmStage?>?
                if (filmStages == null) {
                    filmStages = ArrayList()
                    map[stage_index] = filmStages
                }
                filmStages.add(stage)
            }
            return map
        }

        fun findOptimized(
            context: Context,
            filmId: String?,
            chooseSmallest: Boolean,
            stageId: Long?,
            stageIndex: Long?,
            channelId: Long?
        ): FilmStage? {
            // Lookup order: an exact stage id wins; next comes the best source for filmId plus
            // stageIndex; last comes the first stage of the whole film after filtering. Each step
            // falls through when it finds nothing.
            if (stageId != null) {
                val stagesById = FilmDBUtil.getFilmStage(context, stageId, null, null)
                if (stagesById != null && stagesById.size > 0) {
                    return stagesById[0]
                }
            }
            if (filmId != null && stageIndex != null) {
                val filmStages = FilmDBUtil.getFilmStage(context, null, filmId, stageIndex)
                // getFilmStage must return a non-null list here or the force-unwrap throws.
                val stageMap = FilmDBUtil.classifyStages(filmStages!!)
                val filteredStages: List<FilmStage?> = filterStage(stageMap)
                if (filteredStages.isNotEmpty()) {
                    return filteredStages[0]
                }
            }
            if (filmId != null) {
                val stageMap = getClassifyStage(filmId, channelId)
                // filterStage sorts by index, so this is the lowest episode, or the highest when
                // the channel id is 3.
                val list: List<FilmStage?> = filterStage(stageMap)
                if (list.isNotEmpty()) {
                    return list[0]
                }
            }

            return null
        }


        /**
         * Fetches a single stage: by primary key when stageId is given, otherwise by film and
         * episode index; returns the first row or null.
         */
        fun findOptimized(
            context: Context,
            filmId: String,
            stageId: Long?,
            index: Long?
        ): FilmStage? {
            var filmStage: FilmStage? = null
            val list: List<FilmStage?>
            if (stageId != null) {
                list = FilmDBUtil.getSession(context)
                    .filmStageDao.queryBuilder()
                    .where(FilmStageDao.Properties.Id.eq(stageId))
                    .build().list()
            } else {
                list = FilmDBUtil.getFilmStage(context, null, filmId, index)
            }
            if (list.size > 0) {
                filmStage = list[0]
            }
            return filmStage
        }


        /**
         * Returns the stage with the smallest index when chooseSmallest is true, otherwise the
         * largest. An empty list returns null.
         */
        fun findFirstStage(
            stages: List<FilmStage?>,
            chooseSmallest: Boolean
        ): FilmStage? {
            var res: FilmStage? = null
            if (stages.size > 0) {
                res = stages[0]
                for (stage in stages) {
                    if (chooseSmallest) {
                        // On equal indices a later stage replaces res unless its film's
                        // source_flag is 1. Example: A(index 2, flag 1) then B(index 2, flag 0)
                        // gives B. Comparing stages[0] with itself on the first pass changes
                        // nothing.
                        if (res!!.stage_index == stage!!.stage_index) {
                            val filmMain = stage!!.filmMain
                            if (filmMain.source_flag == null || filmMain.source_flag.toInt() != 1) {
                                res = stage
                            }
                        } else if (res!!.stage_index > stage!!.stage_index) {
                            res = stage
                        }
                    } else {
                        if (res!!.stage_index == stage!!.stage_index) {
                            val filmMain = stage!!.filmMain
                            if (filmMain.source_flag == null || filmMain.source_flag.toInt() != 1) {
                                res = stage
                            }
                        } else if (res!!.stage_index < stage!!.stage_index) {
                            res = stage
                        }
                    }

                }
            }
            return res
        }

        /**
         * Map is keyed by string and is looked up with a source name in getNextStage; the app
         * context comes from UtilBase rather than a parameter.
         */
        fun getClassifyStage(
            filmId: String,
            channelId: Long?
        ): MutableMap<String?, MutableList<FilmStage?>?>? {
            return  FilmDBUtil.getClassifyStage(UtilBase.getAppContext(), filmId, channelId)
        }


        /**
         * Linear scan returning the first stage whose film source equals source, or null.
         */
        fun getSameSourceStage(
            stages: List<FilmStage?>,
            source: String
        ): FilmStage? {
            for (stage in stages) {
                if (stage!!.filmMain.source == source) {
                    return stage
                }
            }
            return null
        }

        /**
         *
         * 1.相同集数的数据分类
         * 2.按照系统默认设置顺序来取出每个集数最合适的资源
         * 3.设置应该是集数升序，还是降序
         */
        fun filterSourcesStage(
            stageMap: Map<Long?, List<FilmStage>>?): MutableList<FilmStage> {
            // originOrder is converted to strings so it can be compared with filmMain.source; a
            // null order leaves the list empty, so no stage is picked.
            val sourceOrder= PluginMidWareManager.originOrder
            val orderSources: MutableList<String> = ArrayList<String>()
            sourceOrder?.forEach {
                orderSources.add(it.toString())
            }
            var channelOpt: Long? = null
            val optimizedStages= mutableListOf<FilmStage>()
            // Each map entry is one episode. The stage kept is from the highest-ranked source in
            // orderSources. Episodes with no stage from a listed source are dropped entirely.
            stageMap?.values?.forEach {stages ->
                for (source in orderSources) {
                    val stage = stages.find {  it.filmMain.source == source }
                    if (stage != null) {
                        optimizedStages.add(stage)
                        break
                    }
                }
            }
            if (optimizedStages.size > 0) {
                // The direction follows the channel of the first picked stage. Example: picks with
                // indices 3,1,2 become 1,2,3, or 3,2,1 when that channel id is 3.
                channelOpt = optimizedStages[0].filmMain.channel_id
                if (channelOpt==null||channelOpt != 3L) {
                    if(optimizedStages.size>1){
                        optimizedStages.sortBy { it.stage_index }
                    }
                } else {
                    if(optimizedStages.size>1){
                        optimizedStages.sortByDescending { it.stage_index }
                    }
                }
            }
            return optimizedStages
        }

        fun filterStage(stages: Map<String?, MutableList<FilmStage?>?>?): MutableList<FilmStage> {
            // TreeMap keyed by stage_index keeps one stage per episode in ascending index order.
            val map: MutableMap<Long?, FilmStage> = TreeMap()
            val sourceOrder= PluginMidWareManager.originOrder
            val orderSources: MutableList<String?> = ArrayList()
            sourceOrder?.forEach {
                orderSources.add(it.toString())
            }
            var channelOpt: Long = -1
            val values = stages!!.values

            for (filmStages in values) {
                for (filmStage in filmStages!!) {
                    val kept = map[filmStage!!.stage_index]
                    val channelId = filmStage.filmMain.channel_id
                    // channelOpt ends up holding the channel of the last stage visited, and that
                    // value decides the direction below. channel_id must be non-null.
                    channelOpt=channelId!!
                    if (kept != null) {
                        // indexOf returns -1 for a source absent from orderSources, so such a
                        // source ranks ahead of every listed one.
                        val idxA = orderSources.indexOf(kept.filmMain.source)
                        val idxB = orderSources.indexOf(filmStage.filmMain.source)
                        // Example: order [b, a], with index 2 offered by "a" first and then "b":
                        // idxB 0 < idxA 1, so b replaces a. Equal ranks keep the stage seen first.
                        if (idxB < idxA) {
                            map[kept.stage_index] = filmStage
                        } else {
                            map[filmStage.stage_index] = kept
                        }
                    } else {
                        map[filmStage.stage_index] = filmStage
                    }
                }
            }
            val keys: Set<Long?>? = if (channelOpt == 3L) {
                (map as TreeMap).descendingKeySet()
            } else {
                map.keys
            }
            val result: MutableList<FilmStage> = ArrayList()
            for (i in keys!!) {
                map[i]?.let { result.add(it) }
            }
            return result
        }

        /**
         * max starts at 0, so if no index is positive the first element is returned. A null or
         * empty list returns null.
         */
        fun getMaxStage(filmStages: List<FilmStage>?): FilmStage? {
            if (filmStages == null || filmStages.size == 0) return null
            var max: Long = 0
            var stage: FilmStage? = filmStages[0]
            for (candidate in filmStages) {
                if (candidate!!.stage_index!! > max) {
                    max = candidate.stage_index!!
                    stage = candidate
                }
            }
            return stage
        }

        /**
         * The list must be non-empty with non-null indices, since element 0 is read unchecked.
         * Ties keep the earliest stage.
         */
        fun getMinStage(filmStages: List<FilmStage?>): FilmStage? {
            var min = filmStages[0]!!.stage_index!!
            var stage = filmStages[0]
            for (candidate in filmStages) {
                if (candidate!!.stage_index!! < min) {
                    min = candidate.stage_index!!
                    stage = candidate
                }
            }
            return stage
        }

        /**
         * For channel id 3 playback starts at the highest episode index; otherwise it starts at
         * the lowest.
         */
        fun getFirstPlayStage(fm: FilmMain, filmStages: List<FilmStage>): FilmStage? {
            return if (fm.channel_id != null && fm.channel_id == 3L)
                getMaxStage(filmStages) else getMinStage(filmStages)
        }

        fun getStageDisplayName(
            channelId: Long,
            stageName: String,
            stageIndex: Long?
        ): String {
            // For other channels the index is shown as a number; a null index becomes the text
            // "null", because toString on a null Long? returns it.
            return if (channelId == 3L) TextUtil.formatStageDateName(stageName) else stageIndex.toString()!!
        }
    }

    fun setFilmStages(filmStages: List<FilmStage>) {
        // Stores the given list reference as is; later changes to that list are visible to
        // getNextStage.
        this.filmStages = filmStages
    }
    @Synchronized
    fun setSelectedIndex(selectedIndex: Long) {
        // The previous selection is moved into lastSelectedIndex, so setting the same value twice
        // makes both fields equal.
        this.lastSelectedIndex = this.selectedIndex
        this.selectedIndex = selectedIndex
    }
}
