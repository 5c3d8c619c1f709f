/*
 * Mutable holder for one download record. It keeps identifiers, source and path strings, byte
 * counts, mode and file-index counters, two Long times, a status and two reserve fields, all
 * exposed through matching getters and setters. Every field is a boxed type, so any of them can be
 * null, and no method checks or derives values. The class has no behavior beyond storing what
 * callers set.
 */
package com.altevia.player.db.user.bean;

public class DownloadHistory {

    private Long id;
    /**
     * film_auto_id is a Long while film_id is a String; the two are separate fields and neither is
     * derived from the other.
     */
    private Long film_auto_id;
    private String film_id;
    private String source;
    private String name;
    private Long film_stage_id;
    private String film_stage_name;
    private String image_url;
    private String download_path;
    private String local_path;
    /**
     * download_size and total_size are independent Longs. Nothing here keeps download_size at or
     * below total_size; callers must maintain any such relation.
     */
    private Long download_size;
    /**
     * Integer fields such as download_mode, sub_file_count and download_file_index carry no range
     * checks, so any int or null can be stored.
     */
    private Integer download_mode;
    private Integer sub_file_count;
    private Integer download_file_index;
    private Long total_size;
    /**
     * The times are stored as raw Long values, with no unit or conversion applied in this class.
     */
    private Long create_time;
    private Long done_time;
    private Integer status;
    private String init_url;
    /**
     * reserve1 is a Long and reserve2 is a String; nothing in this class reads them.
     */
    private Long reserve1;
    private String reserve2;

    /**
     * Every field starts as null, including the numeric ones.
     */
    public DownloadHistory() {
    }

    /**
     * Sets only id; every other field remains null until its setter is called.
     */
    public DownloadHistory(Long id) {
        this.id = id;
    }

    /**
     * Takes 21 positional arguments in field order. Neighbors of the same type, such as
     * download_path and local_path (both String) or create_time and done_time (both Long), can be
     * swapped without a compile error.
     */
    public DownloadHistory(Long id, Long film_auto_id, String film_id, String source, String name, Long film_stage_id, String film_stage_name, String image_url, String download_path, String local_path, Long download_size, Integer download_mode, Integer sub_file_count, Integer download_file_index, Long total_size, Long create_time, Long done_time, Integer status, String init_url, Long reserve1, String reserve2) {
        this.id = id;
        this.film_auto_id = film_auto_id;
        this.film_id = film_id;
        this.source = source;
        this.name = name;
        this.film_stage_id = film_stage_id;
        this.film_stage_name = film_stage_name;
        this.image_url = image_url;
        this.download_path = download_path;
        this.local_path = local_path;
        this.download_size = download_size;
        this.download_mode = download_mode;
        this.sub_file_count = sub_file_count;
        this.download_file_index = download_file_index;
        this.total_size = total_size;
        this.create_time = create_time;
        this.done_time = done_time;
        this.status = status;
        this.init_url = init_url;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDownload_path() {
        return download_path;
    }

    public void setDownload_path(String download_path) {
        this.download_path = download_path;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    /**
     * The value may be null. Assigning it to a primitive, as in long s = getDownload_size(),
     * throws NullPointerException when the field is unset.
     */
    public Long getDownload_size() {
        return download_size;
    }

    public void setDownload_size(Long download_size) {
        this.download_size = download_size;
    }

    public Integer getDownload_mode() {
        return download_mode;
    }

    public void setDownload_mode(Integer download_mode) {
        this.download_mode = download_mode;
    }

    public Integer getSub_file_count() {
        return sub_file_count;
    }

    public void setSub_file_count(Integer sub_file_count) {
        this.sub_file_count = sub_file_count;
    }

    public Integer getDownload_file_index() {
        return download_file_index;
    }

    public void setDownload_file_index(Integer download_file_index) {
        this.download_file_index = download_file_index;
    }

    public Long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(Long total_size) {
        this.total_size = total_size;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public Long getDone_time() {
        return done_time;
    }

    public void setDone_time(Long done_time) {
        this.done_time = done_time;
    }

    /**
     * Returns a boxed Integer, so compare it with equals or unbox it only after a null check; ==
     * between two Integer objects compares identity outside the small cached range.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getInit_url() {
        return init_url;
    }

    public void setInit_url(String init_url) {
        this.init_url = init_url;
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
