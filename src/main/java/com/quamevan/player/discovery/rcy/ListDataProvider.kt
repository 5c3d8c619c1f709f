/*
 * Loads raw records of type K from a subclass, converts them into list items of type T, and wraps
 * them with a load state and message. getData starts from page 0 with no end item, and loadMore
 * continues from a given page, start and end item. Both route through the four-argument loadData,
 * which by default delegates to the older three-argument form. Any exception is passed to onError
 * and turns into a null result.
 */
package com.quamevan.player.discovery.rcy

import java.io.IOException

abstract class ListDataProvider<T : ListItem, K> {
    /**
     * The one-argument constructor sets state to NORMAL. Every other field that a constructor does
     * not take stays null.
     */
    class DataResult<Item> {
        constructor(list: List<Item>?) {
            this.list = list
            this.state = LOAD_STATE.NORMAL
        }

        constructor(list: List<Item>?, state: LOAD_STATE?) {
            this.list = list
            this.state = state
        }

        constructor(list: List<Item>?, state: LOAD_STATE?, msg: String?) {
            this.list = list
            this.state = state
            this.msg = msg
        }

        constructor(list: List<Item>?, state: LOAD_STATE?, code: Int?, msg: String?) {
            this.list = list
            this.state = state
            this.code = code
            this.msg = msg
        }

        var list: List<Item>? = null
        var state: LOAD_STATE? = null
        var code: Int? = null
        var msg: String? = null
    }

    enum class LOAD_STATE {
        NORMAL,
        UNKNOWN, NO_MORE,
        ERROR
    }

    var listCache: List<ListItem>? = null


    /**
     * The default map is empty, so getLayout returns 0 unless a subclass overrides this.
     */
    open fun getClassLayoutMap(): Map<Class<out Any>, Int> {
        return LinkedHashMap()
    }

    /**
     * Keys are checked in the map's iteration order, and the first key whose class accepts the
     * data decides the layout. When nothing matches, the result falls through to 0.
     */
    fun getLayout(data: Any): Int? {
        val classLayoutMap = getClassLayoutMap()
        classLayoutMap.keys.forEach {
            if (it.isInstance(data)) {
                return classLayoutMap.get(it)
            }
            if (data::class.java == Long::class.java) {
                return classLayoutMap.get(Long::class.java)
            }
            if (data::class.java == Int::class.java) {
                return classLayoutMap.get(Int::class.java)
            }
            if (data::class.java == Boolean::class.java) {
                return classLayoutMap.get(Boolean::class.java)
            }
        }

        return getDifLayoutOfSameModel(data)
    }

    private fun getDifLayoutOfSameModel(data: Any): Int {
        return 0
    }

    /**
     * The copied result keeps only list, state and msg, with the list run through convert. A
     * thrown exception is reported with code 1 and gives null.
     */
    fun getData(limit: Int): DataResult<T>? {
        return try {
            loadData(0, 0, limit, null)?.let { DataResult(convertList(it.list), it.state, it.msg) }
        } catch (e: Exception) {
            onError(0, limit, null, 1, e.message)
            null
        }
    }


    /**
     * A null from loadData stays null. An exception is reported through onError with code 1 at
     * this start and limit, and also gives null.
     */
    fun loadMore(page: Int, start: Int, limit: Int, endItem: K): ListDataProvider.DataResult<T>? {
        return try {
            var data = loadData(page, start, limit, endItem)
            if (data != null) {
                DataResult(convertList(data.list), data.state, data.msg)
            } else {
                null
            }
        } catch (e: Exception) {
            onError(start, limit, null, 1, e.message)
            null
        }
    }


    @Deprecated(message = "", replaceWith = ReplaceWith("com.norbelio.rcy.ListDataProvider#loadData(int, int, int, K)"))
    @Throws(IOException::class)
    abstract fun loadData(start: Int, limit: Int, endItem: K?): List<K>?

    @Throws(IOException::class)
    open fun loadData(page: Int, start: Int, limit: Int, endItem: K?): DataResult<K>? {
        // The page is ignored here, so subclasses that implement only the deprecated method still
        // work and always report NORMAL.
        return DataResult(loadData(start, limit, endItem), LOAD_STATE.NORMAL)
    }

    /**
     * A null input gives an empty list, and items that convert maps to null are dropped. For
     * example, [a, b, c] with convert(b) == null yields two items.
     */
    private fun convertList(tList: List<K>?): List<T> {
        val list: MutableList<T> = ArrayList()
        if (tList == null) {
            return list
        }
        tList.forEach {
            val convert = convert(it)
            if (convert != null) {
                list.add(convert)
            }
        }
        return list
    }

    abstract fun convert(data: K): T?

    fun onError(start: Int, limit: Int, item: K?, code: Int, msg: String?) {

    }
}
