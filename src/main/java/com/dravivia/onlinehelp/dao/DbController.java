/*
 * Wraps the local talk database. The constructor opens Talk.db through MyOpenHelper and builds one
 * DAO session, and later queries run through its Talk and QuestionInfo DAOs. Most Talk queries are
 * scoped to DoorbellApplication.mUserName as read at call time, so their results follow that
 * static value. Chat lists are fetched newest first by chat ID, and some are reversed to run
 * oldest first. Only insert takes a lock, a static one shared by every instance.
 */
package com.dravivia.onlinehelp.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.onlinehelp.bean.QuestionInfo;
import com.dravivia.onlinehelp.bean.Talk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbController {
    private Context context;

    private static DbController mDbController;
    private static String DBName = "Talk.db";
    private MyOpenHelper mHelper;

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private TalkDao mTalkDao;
    private QuestionInfoDao mQuestionInfoDao;
    /**
     * Static, so it serialises insert across every DbController instance, not just this one.
     */
    private static final ReentrantLock sInsertLock = new ReentrantLock();

    /**
     * Opens the writable database at once and builds the session and both DAOs here, and later
     * calls reuse them.
     */
    public DbController(Context context) {
        this.context = context;
        mHelper = new MyOpenHelper(context, DBName, null);
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        mTalkDao = mDaoSession.getTalkDao();
        mQuestionInfoDao = mDaoSession.getQuestionInfoDao();
    }

    /**
     * 只读
     */
    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null) {
            mHelper = new MyOpenHelper(context, DBName, null);
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db;
    }

    /**
     * 读或者写
     */
    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new MyOpenHelper(context, DBName, null);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db;
    }

    /**
     * Adds or overwrites the row with no chat-ID check and no lock, unlike insert.
     */
    public void insertOrReplace(Talk operateTalk) {
        mTalkDao.insertOrReplace(operateTalk);
    }

    /**
     * Returns the new row ID, or -1 when the current user already has a talk with this chat ID or
     * when the lookup or insert throws. The lock makes check-then-insert atomic against other
     * insert calls, so two threads can't both find no row and add duplicates.
     */
    public long insert(Talk operateTalk) {
        ReentrantLock lock = sInsertLock;
        lock.lock();
        long index = -1;
        try {
            if (getTalkInfoByID(operateTalk.getChatID()) == null) {
                index = mTalkDao.insert(operateTalk);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed; the caller only sees -1.
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return index;
    }

    /**
     * Matches chat ID and current user but not question ID; with several matches it returns the
     * first after the descending sort, and null when there are none.
     */
    public Talk getTalkInfoByID(int chatID) throws Exception {
        String userName = DoorbellApplication.mUserName;
        List<Talk> allTalkList = mTalkDao.queryBuilder().where(TalkDao.Properties.ChatID.eq(chatID),
                TalkDao.Properties.User.eq(userName))
                .orderDesc(TalkDao.Properties.ChatID).build().list();

        if (allTalkList != null && allTalkList.size() > 0) {
            return allTalkList.get(0);
        }
        return null;
    }

    /**
     * Takes up to 200 rows with the highest chat IDs for the question, user and type, then
     * reverses them so the result runs oldest to newest. Example: the query yields IDs 9, 7, 5,
     * and the method returns 5, 7, 9. Returns null, not an empty list, when nothing matches.
     */
    public List<Talk> searchByQuestionIDAndType(int questionID, int msgType) {
        List<Talk> allTalkList = mTalkDao.queryBuilder().where(TalkDao.Properties.QuestionId.eq(questionID),
                TalkDao.Properties.User.eq(DoorbellApplication.mUserName),
                TalkDao.Properties.MsgType.eq(msgType))
                .orderDesc(TalkDao.Properties.ChatID)
                .limit(200)
                .build().list();
        if (allTalkList != null && allTalkList.size() > 0) {
            if (allTalkList.size() == 1) {
                return allTalkList;
            } else {
                List<Talk> talkList = new ArrayList<>();
                for (int i = 0; i < allTalkList.size(); i++) {
                    talkList.add(allTalkList.get(allTalkList.size() - 1 - i));
                }
                return talkList;
            }
        }
        return null;
    }

    /**
     * Same ordering and 200-row cap as searchByQuestionIDAndType, but only chat IDs below chatID;
     * passing the smallest ID already held gives the next earlier batch, oldest first.
     */
    public List<Talk> getTalkInfos(int questionID, int chatID, int msgType) {
        List<Talk> allTalkList = mTalkDao.queryBuilder().where(TalkDao.Properties.QuestionId.eq(questionID),
                TalkDao.Properties.User.eq(DoorbellApplication.mUserName),
                TalkDao.Properties.MsgType.eq(msgType),
                TalkDao.Properties.ChatID.lt(chatID)).orderDesc(TalkDao.Properties.ChatID)
                .limit(200)
                .build().list();
        if (allTalkList != null && allTalkList.size() > 0) {
            if (allTalkList.size() == 1) {
                return allTalkList;
            } else {
                List<Talk> talkList = new ArrayList<>();
                for (int i = 0; i < allTalkList.size(); i++) {
                    talkList.add(allTalkList.get(allTalkList.size() - 1 - i));
                }
                return talkList;
            }
        }
        return null;
    }

    /**
     * Newest row of any message type for the question and current user, or null.
     */
    public Talk getTheLatestTalkInfo(int questionID) {
        String userName = DoorbellApplication.mUserName;
        List<Talk> allTalkList = mTalkDao.queryBuilder().where(TalkDao.Properties.QuestionId.eq(questionID),
                TalkDao.Properties.User.eq(userName)).orderDesc(TalkDao.Properties.ChatID).build().list();
        if (allTalkList != null && allTalkList.size() > 0) {
            return allTalkList.get(0);
        }
        return null;
    }

    /**
     * Every row after chatID for the question, user and type, oldest first, with no cap; unlike
     * the methods above, an empty result is not turned into null.
     */
    public List<Talk> getTheNewestTalkInfo(int questionID, int chatID, int msgType) {
        String userName = DoorbellApplication.mUserName;
        return mTalkDao.queryBuilder().where(TalkDao.Properties.QuestionId.eq(questionID),
                TalkDao.Properties.User.eq(userName),
                TalkDao.Properties.ChatID.gt(chatID),
                TalkDao.Properties.MsgType.eq(msgType)
                ).orderAsc(TalkDao.Properties.ChatID).build().list();
    }

    /**
     * Returns an array of {question_id, chat_id} objects for the current user and this type; a
     * question with no read rows adds nothing, and the array is empty when none qualify.
     */
    public JSONArray getLastReadChatInfoForAll(int msgType) {
        JSONArray jsonArray = new JSONArray();
        // msgType is formatted with Locale.US so its digits stay ASCII, while the user name is
        // bound as a parameter. Table and column names are written out here and must match the
        // DAO's.
        String sql = String.format(Locale.US, "SELECT question_id FROM %s WHERE msg_type=%d AND user=? GROUP BY question_id",
                "talk_info", msgType);

        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(DoorbellApplication.mUserName)});
        if (cursor != null) {
            List<Integer> questionIDList = new ArrayList<>();
            while (cursor.moveToNext()) {
                questionIDList.add(cursor.getInt(0));
            }
            if (questionIDList.size() > 0) {
                for (int i = 0; i < questionIDList.size(); i++) {
                    // Only read talks of this user and type count, so the chat ID reported is
                    // the last one read in that question.
                    List<Talk> allTalkList = mTalkDao.queryBuilder().where(TalkDao.Properties.QuestionId.eq(questionIDList.get(i)),
                            TalkDao.Properties.MsgType.eq(msgType),
                            TalkDao.Properties.User.eq(DoorbellApplication.mUserName),
                            TalkDao.Properties.IsRead.eq(true))
                            .orderDesc(TalkDao.Properties.ChatID).list();
                    if (allTalkList != null && allTalkList.size() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("question_id", allTalkList.get(0).getQuestionId());
                            jsonObject.put("chat_id", allTalkList.get(0).getChatID());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * Looks up the stored row by chat ID, question ID and the talk's own user, copies its primary
     * key into operateTalk, then updates, so every column of that row takes operateTalk's values.
     * Nothing happens when no row matches.
     */
    public void updateChatHasRead(Talk operateTalk) {
        List<Talk> talkList = mTalkDao.queryBuilder().where(TalkDao.Properties.ChatID.eq(operateTalk.getChatID()),
                TalkDao.Properties.QuestionId.eq(operateTalk.getQuestionId()),
                TalkDao.Properties.User.eq(operateTalk.getUser())).list();
        if (talkList != null && talkList.size() > 0) {
            operateTalk.setId(talkList.get(0).getId());
            mTalkDao.update(operateTalk);
        }
    }

    /**
     * Unread rows among the given chat IDs in one question whose From differs from the current
     * user name; the User column is not checked.
     */
    public List<Talk> getChatListForUnread(List<Integer> chatIDList, int questionID) {
        return mTalkDao.queryBuilder().where(TalkDao.Properties.ChatID.in(chatIDList),
                TalkDao.Properties.QuestionId.eq(questionID),
                TalkDao.Properties.IsRead.eq(false),
                TalkDao.Properties.From.notEq(DoorbellApplication.mUserName))
                .list();
    }

    public long getUnReadTalkCount(int questionID, int msgType) {
        return mTalkDao.queryBuilder().where(TalkDao.Properties.QuestionId.eq(questionID),
                TalkDao.Properties.MsgType.eq(msgType),
                TalkDao.Properties.IsRead.eq(false),
                TalkDao.Properties.User.eq(DoorbellApplication.mUserName)).count();
    }

    /**
     * Marks as read every unread row of the question for the current user, across all message
     * types, updating one row at a time.
     */
    public void updateAllReandByQuestionID(int questionID) {
        List<Talk> talkList = mTalkDao.queryBuilder().where(TalkDao.Properties.QuestionId.eq(questionID),
                TalkDao.Properties.IsRead.eq(false),
                TalkDao.Properties.User.eq(DoorbellApplication.mUserName)).build().list();
        if (talkList != null && talkList.size() > 0) {
            for (int i = 0; i < talkList.size(); i++) {
                talkList.get(i).setIsRead(true);
                mTalkDao.update(talkList.get(i));
            }
        }
    }

    public List<Talk> searchAll() {
        return mTalkDao.queryBuilder().list();
    }

    /**
     * Deletes all rows of the given user in one statement, without detaching entities already held
     * by the session.
     */
    public void delete(String user) {
        mTalkDao.queryBuilder().where(TalkDao.Properties.User.eq(user)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteTalk(Talk talk) {
        // Matches chat ID and question ID for any user.
        mTalkDao.queryBuilder().where(TalkDao.Properties.ChatID.eq(talk.getChatID()),TalkDao.Properties.QuestionId.eq(talk.getQuestionId())).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Question records of one user whose serial is in deviceSNList.
     */
    public List<QuestionInfo> getQuestionInfoByUserAndDeviceSNs(String user, List<String> deviceSNList) {
        return mQuestionInfoDao.queryBuilder().where(QuestionInfoDao.Properties.User.eq(user), QuestionInfoDao.Properties.DeviceSN.in(deviceSNList)).list();
    }

    /**
     * Null or empty lists return at once; each item is saved by its own call, so a failure partway
     * leaves the earlier items saved.
     */
    public void saveQuestInfo(List<QuestionInfo> questionInfoList) {
        if (questionInfoList == null || questionInfoList.size() < 1) {
            return;
        }

        for (int i = 0; i < questionInfoList.size(); i++) {
            mQuestionInfoDao.save(questionInfoList.get(i));
        }
    }

    /**
     * Newest row of one message type for the current user across all questions, or null.
     */
    public Talk getLastTalkInfoByType(int msgType) {
        List<Talk> talkList = mTalkDao.queryBuilder().where(TalkDao.Properties.MsgType.eq(msgType),
                TalkDao.Properties.User.eq(DoorbellApplication.mUserName)).orderDesc(TalkDao.Properties.ChatID).build().list();
        if (talkList != null && talkList.size() > 0) {
            return talkList.get(0);
        }
        return null;
    }
}
