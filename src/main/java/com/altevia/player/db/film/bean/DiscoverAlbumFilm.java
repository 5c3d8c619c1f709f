/*
 * Maps one row linking an album to a film for greenDAO, with two lazily loaded to-one relations:
 * album_id resolves to a DiscoverAlbum and real_film_id to a FilmMain. Each relation caches the
 * loaded object with the key it was loaded for and reloads when the key column no longer matches;
 * each relation setter stores object and key together. The film_id string takes part in neither
 * relation. delete, update, refresh and any reload need a DaoSession attached through
 * __setDaoSession.
 */
package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.DaoSession;
import com.altevia.player.db.film.DiscoverAlbumDao;
import com.altevia.player.db.film.DiscoverAlbumFilmDao;
import com.altevia.player.db.film.FilmMainDao;

import org.greenrobot.greendao.DaoException;

public class DiscoverAlbumFilm {
    private Long id;

    private Long album_id;
    /**
     * Numeric key used by getFilmMain and set by setFilmMain, as opposed to the string film_id
     * below.
     */
    private Long real_film_id;
    private String film_id;

    private String memo;
    private Integer reserved1;
    private String reserved2;

    private FilmMain filmMain;
    /**
     * Each resolved key records which key its cached object came from, and null means not loaded
     * yet.
     */
    private transient Long filmMain__resolvedKey;
    private DiscoverAlbum discoverAlbum;
    private transient Long discoverAlbum__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DiscoverAlbumFilmDao myDao;

    public DiscoverAlbumFilm(Long id, Long album_id, Long real_film_id,
            String film_id, String memo, Integer reserved1, String reserved2) {
        this.id = id;
        this.album_id = album_id;
        this.real_film_id = real_film_id;
        this.film_id = film_id;
        this.memo = memo;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
    }

    public DiscoverAlbumFilm() {
    }

    public DiscoverAlbumFilm(Long id) {
        this.id = id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and DAO-backed calls throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getDiscoverAlbumFilmDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAlbum_id() {
        return this.album_id;
    }

    public void setAlbum_id(Long album_id) {
        this.album_id = album_id;
    }

    public Long getReal_film_id() {
        return this.real_film_id;
    }

    public void setReal_film_id(Long real_film_id) {
        this.real_film_id = real_film_id;
    }

    public String getFilm_id() {
        return this.film_id;
    }

    public void setFilm_id(String film_id) {
        this.film_id = film_id;
    }

    public String getMemo() {
        return this.memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Integer getReserved1() {
        return this.reserved1;
    }

    public void setReserved1(Integer reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return this.reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    /** To-one relationship, resolved on first access. */
    public FilmMain getFilmMain() {
        Long __key = this.real_film_id;
        // Reloads when nothing is cached or real_film_id has changed, for example cached for 10
        // and now 12. A null real_film_id keeps the resolved key null, so it loads on every call.
        if (filmMain__resolvedKey == null
                || !filmMain__resolvedKey.equals(__key)) {
            // Detachment is checked only when a load is needed, so a cached film is returned
            // without a session.
            __throwIfDetached();
            FilmMainDao targetDao = daoSession.getFilmMainDao();
            FilmMain filmMainNew = targetDao.load(__key);
            synchronized (this) {
                filmMain = filmMainNew;
                filmMain__resolvedKey = __key;
            }
        }
        return filmMain;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setFilmMain(FilmMain filmMain) {
        synchronized (this) {
            this.filmMain = filmMain;
            // A null film clears real_film_id; otherwise the film's id becomes the key, and
            // marking it resolved avoids a reload.
            real_film_id = filmMain == null ? null : filmMain.getId();
            filmMain__resolvedKey = real_film_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public DiscoverAlbum getDiscoverAlbum() {
        Long __key = this.album_id;
        // Same reload rule as getFilmMain, keyed on album_id.
        if (discoverAlbum__resolvedKey == null
                || !discoverAlbum__resolvedKey.equals(__key)) {
            __throwIfDetached();
            DiscoverAlbumDao targetDao = daoSession.getDiscoverAlbumDao();
            DiscoverAlbum discoverAlbumNew = targetDao.load(__key);
            synchronized (this) {
                discoverAlbum = discoverAlbumNew;
                discoverAlbum__resolvedKey = __key;
            }
        }
        return discoverAlbum;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDiscoverAlbum(DiscoverAlbum discoverAlbum) {
        synchronized (this) {
            this.discoverAlbum = discoverAlbum;
            // Writes album_id and the resolved key from the album's id so the cache and the column
            // agree.
            album_id = discoverAlbum == null ? null : discoverAlbum.getId();
            discoverAlbum__resolvedKey = album_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails with DaoException on a detached entity before myDao is used.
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

    /**
     * The single check behind every DAO-backed call in this class.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
