/*
 * Gives one database session a single MusicBeanDao. The constructor takes the DAO config that
 * DaoMaster registered, gives it an identity scope of the requested type, builds the DAO and
 * registers it under MusicBean so the base session's generic entity calls reach it.
 */
package com.usher.greendao_demo.greendao.gen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

import play.music.enjoy.lzd.player.models.MusicBean;

/**
 * Session of "music_db", in the form greenDAO 3.2.2's generator gives: holds the MusicBeanDao.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig musicBeanDaoConfig;

    private final MusicBeanDao musicBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so the identity scope set next belongs to this session only, while the master's
        // shared map entry stays untouched.
        musicBeanDaoConfig = daoConfigMap.get(MusicBeanDao.class).clone();
        musicBeanDaoConfig.initIdentityScope(type);

        musicBeanDao = new MusicBeanDao(musicBeanDaoConfig, this);

        registerDao(MusicBean.class, musicBeanDao);
    }

    public MusicBeanDao getMusicBeanDao() {
        return musicBeanDao;
    }
}
