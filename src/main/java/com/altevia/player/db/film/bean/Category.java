package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.CategoryDao;
import com.altevia.player.db.film.ChannelDao;
import com.altevia.player.db.film.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * Entity with an optional to-one link to Channel through channel_id. delete, update, refresh and
 * getChannel work only after __setDaoSession has attached it.
 */
public class Category {
    private Long id;

    private String name;
    private Long channel_id;
    private Integer weight;

    private Channel channel;
    private transient Long channel__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CategoryDao myDao;

    public Category(Long id, String name, Long channel_id, Integer weight) {
        this.id = id;
        this.name = name;
        this.channel_id = channel_id;
        this.weight = weight;
    }

    public Category() {
    }

    public Category(Long id) {
        this.id = id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity. myDao becomes null and every DAO-backed method then
        // throws DaoException.
        myDao = daoSession != null ? daoSession.getCategoryDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getChannel_id() {
        return this.channel_id;
    }

    public void setChannel_id(Long channel_id) {
        this.channel_id = channel_id;
    }

    public Integer getWeight() {
        return this.weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    /** To-one relationship, resolved on first access. */
    public Channel getChannel() {
        Long __key = this.channel_id;
        // Loads again when nothing is cached or channel_id changed since the last load. For
        // example, a cached key of 3 with channel_id now 5 loads channel 5. With both key and
        // channel_id null, every call loads again.
        if (channel__resolvedKey == null
                || !channel__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ChannelDao targetDao = daoSession.getChannelDao();
            Channel channelNew = targetDao.load(__key);
            // The query runs outside the lock. Only the cached object and its key are written, and
            // they are written together.
            synchronized (this) {
                channel = channelNew;
                channel__resolvedKey = __key;
            }
        }
        return channel;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setChannel(Channel channel) {
        synchronized (this) {
            this.channel = channel;
            // Setting the object also rewrites channel_id and marks it resolved, so the next
            // getChannel returns this object without a query. Passing null clears channel_id as
            // well.
            channel_id = channel == null ? null : channel.getId();
            channel__resolvedKey = channel_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Checking first makes a detached entity fail with DaoException rather than a
        // NullPointerException on myDao.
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
