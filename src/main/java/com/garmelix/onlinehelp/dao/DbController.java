/*
 * Wraps the Talk.db database behind chat-message and question queries. The constructor opens a
 * writable database through MyOpenHelper, which creates or migrates the tables. It then builds one
 * DaoMaster session and keeps its Talk and QuestionInfo DAOs. Most Talk queries filter on
 * DoorbellApplication.loginUsername as read at call time, so results follow whichever user is
 * logged in then. insert runs its duplicate check and its write under a lock shared by every
 * instance; the other writes take no lock.
 */
package com.garmelix.onlinehelp.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.onlinehelp.bean.QuestionInfo;
import com.garmelix.onlinehelp.bean.Talk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:数据库操作类
 */

public class DbController {
    private static String DBName = "Talk.db";

    // 所有实例共用，保证插入时的查重与写入不被并发打断
    private static final ReentrantLock INSERT_LOCK = new ReentrantLock();

    private static DbController mDbController;
    private Context context;

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private TalkDao mTalkDao;
    private QuestionInfoDao mQuestionInfoDao;

    /**
     * Created in the constructor; the two database getters recreate it if it is ever null.
     */
    private MyOpenHelper mHelper;

    public DbController(Context context) {
        this.context = context;
        mHelper = new MyOpenHelper(context, DBName, null);
        // Opening the writable database here runs table creation or migration before any DAO is
        // used.
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        mTalkDao = mDaoSession.getTalkDao();
        mQuestionInfoDao = mDaoSession.getQuestionInfoDao();
    }

    /**
     * 获取只读数据库
     */
    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null) {
            mHelper = new MyOpenHelper(context, DBName, null);
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db;
    }

    /**
     * 获取可读写数据库
     */
    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new MyOpenHelper(context, DBName, null);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db;
    }

    /**
     * 删除
     */
    public void delete(String user) {
        // Deletes every message row stored for the given user across all questions; greenDAO's
        // WithoutDetachingEntities variant leaves already loaded Talk objects in the session's
        // identity cache.
        mTalkDao.queryBuilder()
                .where(TalkDao.Properties.User.eq(user))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除
     */
    public void deleteTalk(Talk talk) {
        // Matches on chat id and question id together and ignores the user column, so matching
        // rows for every user are removed.
        mTalkDao.queryBuilder()
                .where(TalkDao.Properties.ChatID.eq(talk.getChatID())
                        , TalkDao.Properties.QuestionId.eq(talk.getQuestionId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 查询所有未读的聊天信息
     */
    public List<Talk> getChatListForUnread(List<Integer> chatIDs, int questionID) {
        // Returns unread messages among the given chat ids for one question, excluding those whose
        // From equals the logged-in user, so the user's own messages never count as unread.
        List<Talk> list = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.ChatID.in(chatIDs)
                        , TalkDao.Properties.QuestionId.eq(questionID)
                        , TalkDao.Properties.IsRead.eq(false)
                        , TalkDao.Properties.From.notEq(DoorbellApplication.loginUsername))
                .list();
        return list;
    }

    /**
     * 查询不同问题中聊天的最后已读聊天信息
     * Object key=QuestID  Object value=ChatID
     */
    public JSONArray getLastReadChatInfoForAll(int type) {
        JSONArray jsonArray = new JSONArray();

        // The type is formatted with Locale.US so the integer is written with plain digits; the
        // username goes in as a bound parameter instead.
        String sql = String.format(Locale.US, "SELECT question_id FROM %s WHERE msg_type=%d AND user=? GROUP BY question_id", "talk_info", type);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(DoorbellApplication.loginUsername)});
        if (cursor != null) {
            // Collects one entry per question id, because the GROUP BY makes the raw query return
            // each id once.
            List<Integer> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                int questId = cursor.getInt(0);
                list.add(questId);
            }
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // For each question, fetches its read messages newest first and keeps only the
                    // first. Example: read chats 10, 12 and 15 for question 5 give
                    // {"question_id":5,"chat_id":15}. Questions with no read message add nothing
                    // to the array.
                    List<Talk> result = mTalkDao.queryBuilder()
                            .where(TalkDao.Properties.QuestionId.eq(list.get(i))
                                    , TalkDao.Properties.MsgType.eq(type)
                                    , TalkDao.Properties.User.eq(DoorbellApplication.loginUsername)
                                    , TalkDao.Properties.IsRead.eq(true))
                            .orderDesc(TalkDao.Properties.ChatID)
                            .list();
                    if (result != null && result.size() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("question_id", result.get(0).getQuestionId());
                            jsonObject.put("chat_id", result.get(0).getChatID());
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
     * 按照类型获取当前最新一条聊天记录
     */
    public Talk getLastTalkInfoByType(int type) {
        // Sorting by ChatID descending makes the first row the latest message of this type for the
        // logged-in user; null means none stored.
        List<Talk> list = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.MsgType.eq(type)
                        , TalkDao.Properties.User.eq(DoorbellApplication.loginUsername))
                .orderDesc(TalkDao.Properties.ChatID)
                .build()
                .list();

        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 按照用户名和设备序列号获取问题
     */
    public List<QuestionInfo> getQuestionInfoByUserAndDeviceSNs(String user, List<String> SNs) {
        // Filters by the user passed in, not the logged-in user, and keeps only questions whose
        // DeviceSN is in the given list.
        List<QuestionInfo> list = mQuestionInfoDao.queryBuilder()
                .where(QuestionInfoDao.Properties.User.eq(user)
                        , QuestionInfoDao.Properties.DeviceSN.in(SNs))
                .list();
        return list;
    }

    /**
     * 按照chatID获取聊天消息
     */
    public Talk getTalkInfoByID(int ChatID) throws Exception {
        // Looks up the message only among the logged-in user's rows. insert treats a null result
        // here as meaning that no duplicate exists.
        List<Talk> list = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.ChatID.eq(ChatID)
                        , TalkDao.Properties.User.eq(DoorbellApplication.loginUsername))
                .orderDesc(TalkDao.Properties.ChatID)
                .build()
                .list();

        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 按照条件获取一段聊天记录
     */
    public List<Talk> getTalkInfos(int QuestionID, int ChatID, int pageCount) {
        // Fetches up to 200 messages older than ChatID, newest first, then reverses them into
        // ascending order. The third argument is compared against MsgType. Example: stored ids 3,
        // 7, 9 below 10 are fetched as 9, 7, 3 and returned as 3, 7, 9. Returns null when nothing
        // matches.
        List<Talk> list = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.QuestionId.eq(QuestionID)
                        , TalkDao.Properties.User.eq(DoorbellApplication.loginUsername)
                        , TalkDao.Properties.MsgType.eq(pageCount)
                        , TalkDao.Properties.ChatID.lt(ChatID))
                .orderDesc(TalkDao.Properties.ChatID)
                .limit(200).build().list();

        if (list != null && list.size() > 0) {
            // A single element reads the same in either order, so the list is returned unreversed.
            if (list.size() == 1) {
                return list;
            } else {
                List<Talk> talkList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    talkList.add(list.get(list.size() - 1 - i));
                }
                return talkList;
            }
        }

        return null;
    }

    /**
     * 查询当前ID下最新的一条聊天消息
     */
    public Talk getTheLatestTalkInfo(int questionID) {
        List<Talk> list = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.QuestionId.eq(questionID)
                        , TalkDao.Properties.User.eq(DoorbellApplication.loginUsername))
                .orderDesc(TalkDao.Properties.ChatID)
                .build()
                .list();

        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 按照条件获取一段聊天记录
     */
    public List<Talk> getTheNewestTalkInfo(int QuestionID, int ChatID, int pageCount) {
        // Returns every matching message newer than ChatID in ascending order, with no 200 limit.
        // The list from the query is returned as is, unlike getTalkInfos, which turns no match
        // into null.
        List<Talk> list = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.QuestionId.eq(QuestionID)
                        , TalkDao.Properties.User.eq(DoorbellApplication.loginUsername)
                        , TalkDao.Properties.ChatID.gt(ChatID)
                        , TalkDao.Properties.MsgType.eq(pageCount))
                .orderAsc(TalkDao.Properties.ChatID)
                .build()
                .list();

        return list;
    }

    /**
     * 获取某一个类型问题下的未读消息数
     */
    public long getUnReadTalkCount(int questID, int msgType) {
        // Runs a count query, so no Talk objects are loaded.
        long count = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.QuestionId.eq(questID)
                        , TalkDao.Properties.MsgType.eq(msgType)
                        , TalkDao.Properties.IsRead.eq(false)
                        , TalkDao.Properties.User.eq(DoorbellApplication.loginUsername))
                .count();
        return count;
    }

    /**
     * 增加
     */
    public long insert(Talk talk) {
        // Stays -1 when a duplicate exists or the lookup or insert throws.
        long talkID = -1;
        ReentrantLock lock = INSERT_LOCK;
        // Holding the shared lock across the check and the write stops two threads from both
        // finding no row for the same ChatID and both inserting. insertOrReplace and other DAO
        // writes do not take this lock.
        lock.lock();
        try {
            // The duplicate check matches on ChatID within the logged-in user's rows, not within
            // talk.getUser().
            Talk existingTalk = getTalkInfoByID(talk.getChatID());
            if (existingTalk == null) {
                talkID = mTalkDao.insert(talk);
            }
        } catch (Exception e) {
            // Exceptions are only printed, so the caller's only sign of failure is the -1 return.
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return talkID;
    }

    /**
     * 增加或替换
     */
    public void insertOrReplace(Talk talk) {
        // Writes through greenDAO's insertOrReplace without the duplicate check that insert
        // performs.
        mTalkDao.insertOrReplace(talk);
    }

    /**
     * 增加问题信息
     */
    public void saveQuestInfo(List<QuestionInfo> list) {
        if (list == null || list.size() < 1) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // greenDAO's save inserts an entity with no key and updates one that has a key, and
            // each list element is written separately.
            mQuestionInfoDao.save(list.get(i));
        }
    }

    /**
     * 查询所有
     */
    public List<Talk> searchAll() {
        // Returns rows for every user, with no login-user filter and no order.
        List<Talk> list = mTalkDao.queryBuilder().list();
        return list;
    }

    /**
     * 按照QuestionID 和type获取相关所有的聊天记录
     */
    public List<Talk> searchByQuestionIDAndType(int QuestionID, int type) {
        // Same as getTalkInfos but with no ChatID bound: the latest 200 messages of this type,
        // returned oldest first, or null if none.
        List<Talk> list = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.QuestionId.eq(QuestionID)
                        , TalkDao.Properties.User.eq(DoorbellApplication.loginUsername)
                        , TalkDao.Properties.MsgType.eq(type))
                .orderDesc(TalkDao.Properties.ChatID)
                .limit(200).build().list();

        if (list != null && list.size() > 0) {
            if (list.size() == 1) {
                return list;
            } else {
                List<Talk> talkList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    talkList.add(list.get(list.size() - 1 - i));
                }
                return talkList;
            }
        }
        return null;
    }

    /**
     * 更新某一个Questionid下已读（不管是什么类型）
     */
    public void updateAllReandByQuestionID(int questionID) {
        List<Talk> talkList = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.QuestionId.eq(questionID)
                        , TalkDao.Properties.IsRead.eq(false)
                        , TalkDao.Properties.User.eq(DoorbellApplication.loginUsername))
                .build()
                .list();

        if (talkList != null && talkList.size() > 0) {
            // Marks each unread message of the question as read for the logged-in user, whatever
            // its type, issuing one update per row.
            for (int i = 0; i < talkList.size(); i++) {
                talkList.get(i).setIsRead(true);
                mTalkDao.update(talkList.get(i));
            }
        }
    }

    /**
     * 某一条消息已读
     */
    public void updateChatHasRead(Talk talk) {
        // Finds the stored row by chat id, question id and the talk's own user, rather than the
        // logged-in user.
        List<Talk> list = mTalkDao.queryBuilder()
                .where(TalkDao.Properties.ChatID.eq(talk.getChatID())
                        , TalkDao.Properties.QuestionId.eq(talk.getQuestionId())
                        , TalkDao.Properties.User.eq(talk.getUser()))
                .list();

        if (list != null && list.size() > 0) {
            // update targets a row by primary key, so the stored row's id is copied onto the talk
            // first. The talk's other fields then overwrite that row. With no match, nothing is
            // written.
            talk.setId(list.get(0).getId());
            mTalkDao.update(talk);
        }
    }
}
