/*
 * Mutable holder for one playback record. It keeps film and stage identifiers, a stage index, two
 * second counters, an image URL, a play time, local and remote locations, a group flag, a memo and
 * two reserve fields. Each field has a plain getter and setter. All fields are boxed types, so
 * each may be null, and the class neither validates values nor relates one field to another.
 */
package com.altevia.player.db.user.bean;

public class PlayHistory {

    private Long id;
    private Long film_auto_id;
    private String film_id;
    private String name;
    private Long film_stage_id;
    private String film_stage_name;
    /**
     * The stage index is a Long and is stored separately from film_stage_id; nothing keeps the two
     * consistent.
     */
    private Long film_stage_index;
    /**
     * play_seconds and film_seconds are independent. Nothing enforces play_seconds not exceeding
     * film_seconds, so any progress ratio computed elsewhere must handle a null or zero
     * film_seconds.
     */
    private Long play_seconds;
    private Long film_seconds;
    private String imageurl;
    /**
     * play_time is a raw Long with no unit or conversion applied here.
     */
    private Long play_time;
    private String local_path;
    private String download_url;
    /**
     * film_group_flag is an Integer with no fixed set of values checked in this class.
     */
    private Integer film_group_flag;
    private String memo;
    /**
     * reserve1 is a Long and reserve2 is a String; nothing in this class reads them.
     */
    private Long reserve1;
    private String reserve2;

    /**
     * Every field starts as null.
     */
    public PlayHistory() {
    }

    /**
     * Sets only id; other fields remain null.
     */
    public PlayHistory(Long id) {
        this.id = id;
    }

    /**
     * Takes 17 positional arguments in field order. Runs of same-typed parameters, such as
     * film_stage_index, play_seconds and film_seconds (all Long), compile even if they are
     * swapped.
     */
    public PlayHistory(Long id, Long film_auto_id, String film_id, String name, Long film_stage_id, String film_stage_name, Long film_stage_index, Long play_seconds, Long film_seconds, String imageurl, Long play_time, String local_path, String download_url, Integer film_group_flag, String memo, Long reserve1, String reserve2) {
        this.id = id;
        this.film_auto_id = film_auto_id;
        this.film_id = film_id;
        this.name = name;
        this.film_stage_id = film_stage_id;
        this.film_stage_name = film_stage_name;
        this.film_stage_index = film_stage_index;
        this.play_seconds = play_seconds;
        this.film_seconds = film_seconds;
        this.imageurl = imageurl;
        this.play_time = play_time;
        this.local_path = local_path;
        this.download_url = download_url;
        this.film_group_flag = film_group_flag;
        this.memo = memo;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFilm_auto_id() {
        return film_auto_id;
    }

    public void setFilm_auto_id(Long film_auto_id) {
        this.film_auto_id = film_auto_id;
    }

    public String getFilm_id() {
        return film_id;
    }

    public void setFilm_id(String film_id) {
        this.film_id = film_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFilm_stage_id() {
        return film_stage_id;
    }

    public void setFilm_stage_id(Long film_stage_id) {
        this.film_stage_id = film_stage_id;
    }

    public String getFilm_stage_name() {
        return film_stage_name;
    }

    public void setFilm_stage_name(String film_stage_name) {
        this.film_stage_name = film_stage_name;
    }

    public Long getFilm_stage_index() {
        return film_stage_index;
    }

    public void setFilm_stage_index(Long film_stage_index) {
        this.film_stage_index = film_stage_index;
    }

    /**
     * May return null. Unboxing it into a long, or doing arithmetic with it, throws
     * NullPointerException when the field is unset.
     */
    public Long getPlay_seconds() {
        return play_seconds;
    }

    public void setPlay_seconds(Long play_seconds) {
        this.play_seconds = play_seconds;
    }

    public Long getFilm_seconds() {
        return film_seconds;
    }

    public void setFilm_seconds(Long film_seconds) {
        this.film_seconds = film_seconds;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public Long getPlay_time() {
        return play_time;
    }

    public void setPlay_time(Long play_time) {
        this.play_time = play_time;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public Integer getFilm_group_flag() {
        return film_group_flag;
    }

    public void setFilm_group_flag(Integer film_group_flag) {
        this.film_group_flag = film_group_flag;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getReserve1() {
        return reserve1;
    }

    public void setReserve1(Long reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

}
