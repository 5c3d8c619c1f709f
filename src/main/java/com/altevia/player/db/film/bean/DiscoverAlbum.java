/*
 * Maps one album row for greenDAO. Plain getters and setters carry the columns, and a DaoSession
 * attached through __setDaoSession lets the entity resolve its group and delete, update or refresh
 * itself. group_id is the foreign key: getDiscoverGroup loads the DiscoverGroup for it lazily and
 * caches it with the key it was loaded for, while setDiscoverGroup writes object and key together.
 * Until a session is attached, or after null is attached, any operation that reaches the DAO
 * throws DaoException.
 */
package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.DaoSession;
import com.altevia.player.db.film.DiscoverAlbumDao;
import com.altevia.player.db.film.DiscoverGroupDao;

import org.greenrobot.greendao.DaoException;

public class DiscoverAlbum {
    private Long id;

    private String sname;
    private String caption;
    private Integer weight;
    private Integer click_times;
    private Integer nvalues;
    private Integer film_count;
    /**
     * Foreign key read by getDiscoverGroup and overwritten by setDiscoverGroup; changing it
     * directly makes the next getDiscoverGroup reload.
     */
    private Long group_id;

    private String image_url;
    private String icon_url;
    private Integer type;
    private Integer reserved1;
    private Float reserved2;
    private String reserved3;
    private String memo;

    private DiscoverGroup discoverGroup;
    /**
     * Key the cached discoverGroup was loaded or set for, where null means nothing is cached yet;
     * it is transient, so it is not serialized.
     */
    private transient Long discoverGroup__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DiscoverAlbumDao myDao;

    /**
     * Sets every column in one call; the relation field stays empty until first access.
     */
    public DiscoverAlbum(Long id, String sname, String caption, Integer weight,
            Integer click_times, Integer nvalues, Integer film_count,
            Long group_id, String image_url, String icon_url, Integer type,
            Integer reserved1, Float reserved2, String reserved3, String memo) {
        this.id = id;
        this.sname = sname;
        this.caption = caption;
        this.weight = weight;
        this.click_times = click_times;
        this.nvalues = nvalues;
        this.film_count = film_count;
        this.group_id = group_id;
        this.image_url = image_url;
        this.icon_url = icon_url;
        this.type = type;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.reserved3 = reserved3;
        this.memo = memo;
    }

    public DiscoverAlbum() {
    }

    public DiscoverAlbum(Long id) {
        this.id = id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so later delete, update, refresh and uncached relation
        // loads throw DaoException.
        myDao = daoSession != null ? daoSession.getDiscoverAlbumDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSname() {
        return this.sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Integer getWeight() {
        return this.weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getClick_times() {
        return this.click_times;
    }

    public void setClick_times(Integer click_times) {
        this.click_times = click_times;
    }

    public Integer getNvalues() {
        return this.nvalues;
    }

    public void setNvalues(Integer nvalues) {
        this.nvalues = nvalues;
    }

    public Integer getFilm_count() {
        return this.film_count;
    }

    public void setFilm_count(Integer film_count) {
        this.film_count = film_count;
    }

    public Long getGroup_id() {
        return this.group_id;
    }

    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
    }

    public String getImage_url() {
        return this.image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getIcon_url() {
        return this.icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getReserved1() {
        return this.reserved1;
    }

    public void setReserved1(Integer reserved1) {
        this.reserved1 = reserved1;
    }

    public Float getReserved2() {
        return this.reserved2;
    }

    public void setReserved2(Float reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved3() {
        return this.reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }

    public String getMemo() {
        return this.memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /** To-one relationship, resolved on first access. */
    public DiscoverGroup getDiscoverGroup() {
        Long __key = this.group_id;
        // Reloads only when nothing is cached or group_id has changed since the last load. For
        // example, with group_id 3 cached, setGroup_id(8) makes the next call load key 8. If
        // group_id is null, the resolved key stays null, so every call loads again.
        if (discoverGroup__resolvedKey == null
                || !discoverGroup__resolvedKey.equals(__key)) {
            // Detachment is checked only on the reload path, so a cached group is still returned
            // after the session is cleared.
            __throwIfDetached();
            DiscoverGroupDao targetDao = daoSession.getDiscoverGroupDao();
            DiscoverGroup discoverGroupNew = targetDao.load(__key);
            // The load runs unlocked, and only the assignment is locked, so the object and its key
            // are always written as a pair.
            synchronized (this) {
                discoverGroup = discoverGroupNew;
                discoverGroup__resolvedKey = __key;
            }
        }
        return discoverGroup;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDiscoverGroup(DiscoverGroup discoverGroup) {
        synchronized (this) {
            this.discoverGroup = discoverGroup;
            // Keeps the column in step with the object, and a null group clears the key.
            group_id = discoverGroup == null ? null : discoverGroup.getId();
            // Marking the new key as resolved stops the next getDiscoverGroup from loading again.
            discoverGroup__resolvedKey = group_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Checked first so a detached entity fails with DaoException instead of reaching a null
        // myDao.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
