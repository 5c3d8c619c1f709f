package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.CategoryDao;
import com.altevia.player.db.film.DaoSession;
import com.altevia.player.db.film.FilmCategoryDao;
import com.altevia.player.db.film.FilmMainDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity with a to-one link to Category through category_id and a to-many list of FilmMain rows
 * queried by film_id. Both need an attached session.
 */
public class FilmCategory {
    private Long id;

    private String film_id;
    private Long category_id;

    private Category category;
    private transient Long category__resolvedKey;

    private List<FilmMain> filmMainList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FilmCategoryDao myDao;

    public FilmCategory(Long id, String film_id, Long category_id) {
        this.id = id;
        this.film_id = film_id;
        this.category_id = category_id;
    }

    public FilmCategory() {
    }

    public FilmCategory(Long id) {
        this.id = id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity. myDao becomes null and relation loads and DAO calls
        // then throw DaoException.
        myDao = daoSession != null ? daoSession.getFilmCategoryDao() : null;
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

    public Long getCategory_id() {
        return this.category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    /** To-one relationship, resolved on first access. */
    public Category getCategory() {
        Long __key = this.category_id;
        // Loads again when nothing is cached or category_id differs from the key last loaded. For
        // example, a cached key of 6 with category_id set to 2 loads category 2.
        if (category__resolvedKey == null
                || !category__resolvedKey.equals(__key)) {
            __throwIfDetached();
            CategoryDao targetDao = daoSession.getCategoryDao();
            Category categoryNew = targetDao.load(__key);
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setCategory(Category category) {
        synchronized (this) {
            this.category = category;
            // Rewrites category_id and marks it resolved, so the next getCategory returns this
            // object without a query. Passing null clears category_id.
            category_id = category == null ? null : category.getId();
            category__resolvedKey = category_id;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<FilmMain> getFilmMainList() {
        // The list is queried once and then cached. Changing film_id afterwards does not refresh
        // it until resetFilmMainList is called.
        if (filmMainList == null) {
            __throwIfDetached();
            FilmMainDao targetDao = daoSession.getFilmMainDao();
            List<FilmMain> filmMainListNew = targetDao._queryFilmCategory_FilmMainList(film_id);
            synchronized (this) {
                // Checks again inside the lock. If another thread stored a list meanwhile, that
                // list is kept and this result is dropped, so all callers share one instance.
                if (filmMainList == null) {
                    filmMainList = filmMainListNew;
                }
            }
        }
        return filmMainList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFilmMainList() {
        // The next getFilmMainList queries again. The method is synchronized on the same lock that
        // getFilmMainList uses to store the list.
        filmMainList = null;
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
