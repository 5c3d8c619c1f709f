/*
 * Plain holder with a nullable id, film_id, name, film_stage_id and memo, plus getters and setters
 * and no other logic.
 */
package com.altevia.player.db.user.bean;

public class Collection {

    private Long id;
    private Long film_id;
    /**
     * Despite its name, this field is a Long, so callers store a number here, not text.
     */
    private Long name;
    private Long film_stage_id;
    private String memo;

    public Collection() {
    }

    /**
     * Leaves every field except id null.
     */
    public Collection(Long id) {
        this.id = id;
    }

    /**
     * The first four arguments are all Long, so swapping two of them still compiles and silently
     * stores values in the wrong fields.
     */
    public Collection(Long id, Long film_id, Long name, Long film_stage_id, String memo) {
        this.id = id;
        this.film_id = film_id;
        this.name = name;
        this.film_stage_id = film_stage_id;
        this.memo = memo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFilm_id() {
        return film_id;
    }

    public void setFilm_id(Long film_id) {
        this.film_id = film_id;
    }

    public Long getName() {
        return name;
    }

    public void setName(Long name) {
        this.name = name;
    }

    public Long getFilm_stage_id() {
        return film_stage_id;
    }

    public void setFilm_stage_id(Long film_stage_id) {
        this.film_stage_id = film_stage_id;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

}
