/*
 * Holds a channel record together with a lazily loaded to-one link to a LiveCategory, selected by
 * categoryId. After __setDaoSession attaches a DaoSession, getLiveCategory loads the category
 * through the session's LiveCategoryDao. It caches the result together with the key it was loaded
 * for, and reloads only when categoryId changes. setLiveCategory fills that cache directly and
 * rewrites categoryId. delete, update and refresh forward to the session's LiveChannelDao and
 * throw DaoException while the object is detached. That covers any object created with new, until
 * a session is set.
 */
package com.altevia.player.db.user.bean;

import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.LiveCategoryDao;
import com.altevia.player.db.user.LiveChannelDao;

import org.greenrobot.greendao.DaoException;

public class LiveChannel {

    /**
     * Two identifiers coexist: longID is a Long and id is a String; they are set independently.
     */
    private Long longID;
    private String id;
    /**
     * A primitive long, so it can never be null. An object built with the no-argument constructor
     * has categoryId 0, and getLiveCategory then looks up key 0.
     */
    private long categoryId;
    private Integer num;
    private String name;
    private String area;
    private String icon;
    private String corner_image;
    private String ad_image;
    private Integer ad_image_width;
    private Integer ad_image_height;
    private Integer device_mask;
    private Boolean is_time_shift;
    private Boolean is_vip;
    private Integer delay_day;
    private Integer state;
    private Integer fixed;
    private String reserve1;
    private String reserve2;
    private String reserve3;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LiveChannelDao myDao;

    /**
     * Cached category, valid only while liveCategory__resolvedKey equals categoryId.
     */
    private LiveCategory liveCategory;
    /**
     * The key the cache was filled for; null means the relation has never been resolved, which
     * forces a load on the next access.
     */
    private transient Long liveCategory__resolvedKey;


    /**
     * Leaves the object detached with categoryId 0, so getLiveCategory, delete, update and refresh
     * throw until __setDaoSession supplies a session.
     */
    public LiveChannel() {
    }

    public LiveChannel(Long longID) {
        this.longID = longID;
    }

    /**
     * Fills data fields only; the session, DAO and cached category stay unset.
     */
    public LiveChannel(Long longID, String id, long categoryId, Integer num, String name, String area, String icon, String corner_image, String ad_image, Integer ad_image_width, Integer ad_image_height, Integer device_mask, Boolean is_time_shift, Boolean is_vip, Integer delay_day, Integer state, Integer fixed, String reserve1, String reserve2, String reserve3) {
        this.longID = longID;
        this.id = id;
        this.categoryId = categoryId;
        this.num = num;
        this.name = name;
        this.area = area;
        this.icon = icon;
        this.corner_image = corner_image;
        this.ad_image = ad_image;
        this.ad_image_width = ad_image_width;
        this.ad_image_height = ad_image_height;
        this.device_mask = device_mask;
        this.is_time_shift = is_time_shift;
        this.is_vip = is_vip;
        this.delay_day = delay_day;
        this.state = state;
        this.fixed = fixed;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the object: myDao becomes null, so later active calls and
        // unresolved relation reads throw DaoException.
        myDao = daoSession != null ? daoSession.getLiveChannelDao() : null;
    }

    public Long getLongID() {
        return longID;
    }

    public void setLongID(Long longID) {
        this.longID = longID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCorner_image() {
        return corner_image;
    }

    public void setCorner_image(String corner_image) {
        this.corner_image = corner_image;
    }

    public String getAd_image() {
        return ad_image;
    }

    public void setAd_image(String ad_image) {
        this.ad_image = ad_image;
    }

    public Integer getAd_image_width() {
        return ad_image_width;
    }

    public void setAd_image_width(Integer ad_image_width) {
        this.ad_image_width = ad_image_width;
    }

    public Integer getAd_image_height() {
        return ad_image_height;
    }

    public void setAd_image_height(Integer ad_image_height) {
        this.ad_image_height = ad_image_height;
    }

    public Integer getDevice_mask() {
        return device_mask;
    }

    public void setDevice_mask(Integer device_mask) {
        this.device_mask = device_mask;
    }

    public Boolean getIs_time_shift() {
        return is_time_shift;
    }

    public void setIs_time_shift(Boolean is_time_shift) {
        this.is_time_shift = is_time_shift;
    }

    public Boolean getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(Boolean is_vip) {
        this.is_vip = is_vip;
    }

    public Integer getDelay_day() {
        return delay_day;
    }

    public void setDelay_day(Integer delay_day) {
        this.delay_day = delay_day;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getFixed() {
        return fixed;
    }

    public void setFixed(Integer fixed) {
        this.fixed = fixed;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    /** To-one relationship, resolved on first access. */
    public LiveCategory getLiveCategory() {
        // categoryId is read once so that the comparison, the load and the cached key all use the
        // same value.
        long __key = this.categoryId;
        // Reloads only if nothing is cached yet or categoryId changed since the last load. For
        // example, with resolved key 3, setCategoryId(5) makes the next call load key 5. The long
        // is boxed for equals, so equal values compare equal.
        if (liveCategory__resolvedKey == null || !liveCategory__resolvedKey.equals(__key)) {
            // Checks myDao, which __setDaoSession sets together with daoSession, so the daoSession
            // use just below runs only on an attached object.
            __throwIfDetached();
            LiveCategoryDao targetDao = daoSession.getLiveCategoryDao();
            // Whatever load returns, null included, is cached with this key, so repeated calls do
            // not query again until categoryId changes.
            LiveCategory liveCategoryNew = targetDao.load(__key);
            // The load runs outside the lock, and only the pair of assignments is synchronized, so
            // the cached object and its key change together with respect to setLiveCategory.
            synchronized (this) {
                liveCategory = liveCategoryNew;
            	liveCategory__resolvedKey = __key;
            }
        }
        return liveCategory;
    }

    public void setLiveCategory(LiveCategory liveCategory) {
        // categoryId is a primitive long and cannot hold "no category", so a null argument is
        // rejected with DaoException.
        if (liveCategory == null) {
            throw new DaoException("To-one property 'categoryId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.liveCategory = liveCategory;
            // categoryId is rewritten from the category, and the resolved key is set to match, so
            // the next getLiveCategory returns this object without a database load.
            categoryId = liveCategory.getId();
            liveCategory__resolvedKey = categoryId;
        }
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Checked first so a detached object fails with DaoException rather than a
        // NullPointerException on myDao.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Writes the current field values through LiveChannelDao.update; this also requires an
        // attached object.
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Reloads this object's fields from the database through the same DAO.
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is null when __setDaoSession was never called or was called with null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
