/*
 * Holds one DAO for each of the seven entity tables, all sharing the database that DaoMaster hands
 * in. The constructor clones each config so this session gets its own identity cache of the chosen
 * scope, then builds each DAO on its config. It registers each DAO by entity class so the base
 * session's generic insert, load and delete calls reach the right one. clear empties those caches
 * without touching stored rows, and the getters hand out the same DAO instances for the life of
 * the session.
 */
package com.altevia.player.db.user;

import com.altevia.player.db.user.bean.Collection;
import com.altevia.player.db.user.bean.DownloadHistory;
import com.altevia.player.db.user.bean.LiveCategory;
import com.altevia.player.db.user.bean.LiveChannel;
import com.altevia.player.db.user.bean.MyFavorite;
import com.altevia.player.db.user.bean.PlayHistory;
import com.altevia.player.db.user.bean.SearchHistory;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs, each carrying this session's identity scope.
     */
    private final DaoConfig playHistoryDaoConfig;
    private final DaoConfig collectionDaoConfig;
    private final DaoConfig downloadHistoryDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig myFavoriteDaoConfig;
    private final DaoConfig liveCategoryDaoConfig;
    private final DaoConfig liveChannelDaoConfig;

    /**
     * Created once in the constructor and never replaced.
     */
    private final PlayHistoryDao playHistoryDao;
    private final CollectionDao collectionDao;
    private final DownloadHistoryDao downloadHistoryDao;
    private final SearchHistoryDao searchHistoryDao;
    private final MyFavoriteDao myFavoriteDao;
    private final LiveCategoryDao liveCategoryDao;
    private final LiveChannelDao liveChannelDao;

    /**
     * daoConfigMap must hold an entry for each of the seven DAO classes, as DaoMaster's
     * constructor registers them; a missing one throws a NullPointerException at get(...).clone().
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the master's config unchanged, so sessions do not share cached entities.
        // initIdentityScope then sets up this session's cache of the given type.
        playHistoryDaoConfig = daoConfigMap.get(PlayHistoryDao.class).clone();
        playHistoryDaoConfig.initIdentityScope(type);

        collectionDaoConfig = daoConfigMap.get(CollectionDao.class).clone();
        collectionDaoConfig.initIdentityScope(type);

        downloadHistoryDaoConfig = daoConfigMap.get(DownloadHistoryDao.class).clone();
        downloadHistoryDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        myFavoriteDaoConfig = daoConfigMap.get(MyFavoriteDao.class).clone();
        myFavoriteDaoConfig.initIdentityScope(type);

        liveCategoryDaoConfig = daoConfigMap.get(LiveCategoryDao.class).clone();
        liveCategoryDaoConfig.initIdentityScope(type);

        liveChannelDaoConfig = daoConfigMap.get(LiveChannelDao.class).clone();
        liveChannelDaoConfig.initIdentityScope(type);

        // The configs must be ready first, because each DAO reads its table settings and identity
        // scope from them.
        playHistoryDao = new PlayHistoryDao(playHistoryDaoConfig, this);
        collectionDao = new CollectionDao(collectionDaoConfig, this);
        downloadHistoryDao = new DownloadHistoryDao(downloadHistoryDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        myFavoriteDao = new MyFavoriteDao(myFavoriteDaoConfig, this);
        liveCategoryDao = new LiveCategoryDao(liveCategoryDaoConfig, this);
        liveChannelDao = new LiveChannelDao(liveChannelDaoConfig, this);

        // Maps entity classes to DAOs, so the base session's generic methods, such as insert on a
        // PlayHistory, go to the matching DAO.
        registerDao(PlayHistory.class, playHistoryDao);
        registerDao(Collection.class, collectionDao);
        registerDao(DownloadHistory.class, downloadHistoryDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(MyFavorite.class, myFavoriteDao);
        registerDao(LiveCategory.class, liveCategoryDao);
        registerDao(LiveChannel.class, liveChannelDao);
    }
    
    /**
     * Drops cached entities only. Later loads read fresh objects from the database, and stored
     * rows are untouched.
     */
    public void clear() {
        playHistoryDaoConfig.clearIdentityScope();
        collectionDaoConfig.clearIdentityScope();
        downloadHistoryDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        myFavoriteDaoConfig.clearIdentityScope();
        liveCategoryDaoConfig.clearIdentityScope();
        liveChannelDaoConfig.clearIdentityScope();
    }

    public PlayHistoryDao getPlayHistoryDao() {
        return playHistoryDao;
    }

    public CollectionDao getCollectionDao() {
        return collectionDao;
    }

    public DownloadHistoryDao getDownloadHistoryDao() {
        return downloadHistoryDao;
    }

    /**
     * The DAO that DBSearchManager uses for search history rows.
     */
    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public MyFavoriteDao getMyFavoriteDao() {
        return myFavoriteDao;
    }

    public LiveCategoryDao getLiveCategoryDao() {
        return liveCategoryDao;
    }

    public LiveChannelDao getLiveChannelDao() {
        return liveChannelDao;
    }

}
