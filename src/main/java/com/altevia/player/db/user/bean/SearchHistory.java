/*
 * Row object for the search_history table, used by SearchHistoryDao. Its id stays null until the
 * DAO assigns the generated row id on insert, and it holds search text, a count and a time string.
 */
package com.altevia.player.db.user.bean;

public class SearchHistory {

    private Long id;
    private String search_words;
    /**
     * Boxed, so a null count is stored as SQL NULL rather than 0 by the DAO's binding.
     */
    private Integer search_times;
    /**
     * Kept as a String, so the DAO writes it to a TEXT column and no date parsing happens here.
     */
    private String search_time;

    public SearchHistory() {
    }

    /**
     * Sets only id, which the DAO treats as an existing key when it is non-null.
     */
    public SearchHistory(Long id) {
        this.id = id;
    }

    public SearchHistory(Long id, String search_words, Integer search_times, String search_time) {
        this.id = id;
        this.search_words = search_words;
        this.search_times = search_times;
        this.search_time = search_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSearch_words() {
        return search_words;
    }

    public void setSearch_words(String search_words) {
        this.search_words = search_words;
    }

    public Integer getSearch_times() {
        return search_times;
    }

    public void setSearch_times(Integer search_times) {
        this.search_times = search_times;
    }

    public String getSearch_time() {
        return search_time;
    }

    public void setSearch_time(String search_time) {
        this.search_time = search_time;
    }

}
