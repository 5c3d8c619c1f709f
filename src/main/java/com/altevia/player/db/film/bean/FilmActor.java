package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.ActorDao;
import com.altevia.player.db.film.DaoSession;
import com.altevia.player.db.film.FilmActorDao;

import org.greenrobot.greendao.DaoException;

/**
 * Link row between a film, identified by the string film_id, and an Actor, identified by actor_id.
 * getActor and the DAO methods need an attached session.
 */
public class FilmActor {
    private Long id;

    private String film_id;
    private Long actor_id;

    private Actor actor;
    private transient Long actor__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FilmActorDao myDao;

    public FilmActor(Long id, String film_id, Long actor_id) {
        this.id = id;
        this.film_id = film_id;
        this.actor_id = actor_id;
    }

    public FilmActor() {
    }

    public FilmActor(Long id) {
        this.id = id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity. myDao becomes null and the DAO-backed calls then
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getFilmActorDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilm_id() {
        return this.film_id;
    }

    public void setFilm_id(String film_id) {
        this.film_id = film_id;
    }

    public Long getActor_id() {
        return this.actor_id;
    }

    public void setActor_id(Long actor_id) {
        this.actor_id = actor_id;
    }

    /** To-one relationship, resolved on first access. */
    public Actor getActor() {
        Long __key = this.actor_id;
        // Loads again when nothing is cached or actor_id changed since the last load. For example,
        // a cached key of 1 with actor_id now 8 loads actor 8. A null actor_id with a null cached
        // key loads every time.
        if (actor__resolvedKey == null || !actor__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ActorDao targetDao = daoSession.getActorDao();
            Actor actorNew = targetDao.load(__key);
            synchronized (this) {
                actor = actorNew;
                actor__resolvedKey = __key;
            }
        }
        return actor;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setActor(Actor actor) {
        synchronized (this) {
            this.actor = actor;
            // Keeps actor_id matching the given actor and marks it resolved, so getActor skips the
            // query. Passing null clears actor_id.
            actor_id = actor == null ? null : actor.getId();
            actor__resolvedKey = actor_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails with DaoException on a detached entity before myDao, which would be null, is used.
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
