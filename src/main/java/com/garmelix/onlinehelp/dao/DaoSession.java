/*
 * Builds the per-session DAO objects. For each entity it clones the DaoConfig registered by
 * DaoMaster and gives it an identity cache of the requested scope. It then creates the DAO and
 * registers it under its entity class. Cloning keeps each session's entity cache apart from other
 * sessions. clear empties both caches without touching stored rows.
 */
package com.garmelix.onlinehelp.dao;

import com.garmelix.onlinehelp.bean.QuestionInfo;
import com.garmelix.onlinehelp.bean.Talk;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig questionInfoDaoConfig;
    private final DaoConfig talkDaoConfig;

    private final QuestionInfoDao questionInfoDao;
    private final TalkDao talkDao;

    public DaoSession(Database database, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(database);
        // If DaoMaster did not register this DAO class, get returns null and the clone call
        // throws.
        questionInfoDaoConfig = daoConfigMap.get(QuestionInfoDao.class).clone();
        questionInfoDaoConfig.initIdentityScope(type);

        talkDaoConfig = daoConfigMap.get(TalkDao.class).clone();
        talkDaoConfig.initIdentityScope(type);

        questionInfoDao = new QuestionInfoDao(questionInfoDaoConfig, this);
        talkDao = new TalkDao(talkDaoConfig, this);

        // Registering by entity class lets AbstractDaoSession's generic methods find the right DAO
        // for a QuestionInfo or Talk object.
        registerDao(QuestionInfo.class, questionInfoDao);
        registerDao(Talk.class, talkDao);
    }

    public void clear() {
        // Drops the cached entity objects only; later queries read fresh rows from the database.
        questionInfoDaoConfig.clearIdentityScope();
        talkDaoConfig.clearIdentityScope();
    }

    public QuestionInfoDao getQuestionInfoDao() {
        return questionInfoDao;
    }

    public TalkDao getTalkDao() {
        return talkDao;
    }
}
