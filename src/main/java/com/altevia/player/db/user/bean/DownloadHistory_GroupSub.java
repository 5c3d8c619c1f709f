/*
 * Mutable holder for one record with nine nullable fields: ids, a URL and a local path, an index,
 * two byte counts, a done time and a status, each with a plain getter and setter. No field is
 * validated or computed from another.
 */
package com.altevia.player.db.user.bean;

public class DownloadHistory_GroupSub {

    private Long id;
    /**
     * download_id is a Long held as is; nothing in this class links it to any other object.
     */
    private Long download_id;
    private String download_url;
    private String local_path;
    /**
     * download_index is an Integer with no bounds check, and null is allowed.
     */
    private Integer download_index;
    private Long download_size;
    private Long total_size;
    private Long done_time;
    private Integer status;

    public DownloadHistory_GroupSub() {
    }

    /**
     * Sets only id; all other fields stay null.
     */
    public DownloadHistory_GroupSub(Long id) {
        this.id = id;
    }

    /**
     * download_size, total_size and done_time are adjacent Long parameters, so their order must be
     * kept by hand; a swap still compiles.
     */
    public DownloadHistory_GroupSub(Long id, Long download_id, String download_url, String local_path, Integer download_index, Long download_size, Long total_size, Long done_time, Integer status) {
        this.id = id;
        this.download_id = download_id;
        this.download_url = download_url;
        this.local_path = local_path;
        this.download_index = download_index;
        this.download_size = download_size;
        this.total_size = total_size;
        this.done_time = done_time;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDownload_id() {
        return download_id;
    }

    public void setDownload_id(Long download_id) {
        this.download_id = download_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public Integer getDownload_index() {
        return download_index;
    }

    public void setDownload_index(Integer download_index) {
        this.download_index = download_index;
    }

    public Long getDownload_size() {
        return download_size;
    }

    public void setDownload_size(Long download_size) {
        this.download_size = download_size;
    }

    public Long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(Long total_size) {
        this.total_size = total_size;
    }

    public Long getDone_time() {
        return done_time;
    }

    public void setDone_time(Long done_time) {
        this.done_time = done_time;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
