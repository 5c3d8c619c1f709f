/*
 * Classifies a search keyword as illegal, removed from shelf, or normal. It does this by exact,
 * case-sensitive matching against two word lists.
 */
package com.quamevan.player.search

enum class SearchResultState {
    STATE_NORMAL, STATE_LOWER_SHELF, STATE_ILLEGAL;

    companion object {
        /**
         *
         * @param illList 违规
         * @param lowerList 下架
         * @param words 关键词
         * @return SearchResultState
         */
        fun getSearchResultStat(illList: List<String>, lowerList: List<String>, words: String): SearchResultState {
            // The illegal list is checked first, so a word in both lists yields STATE_ILLEGAL.
            if (isContainsWord(illList, words)) return STATE_ILLEGAL
            return if (isContainsWord(lowerList, words)) STATE_LOWER_SHELF else STATE_NORMAL
        }

        private fun isContainsWord(wordsList: List<String>, search_wrods: String): Boolean {
            if (wordsList.isEmpty()) return false
            // The keyword must equal a list entry in full, so "ab" does not match "abc".
            return wordsList.contains(search_wrods)
        }
    }
}
