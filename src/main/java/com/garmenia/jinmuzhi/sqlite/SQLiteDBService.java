/*
 * Keeps the signed-in user's contacts, groups and conversation list in an SQLite file named after
 * that user's uid, behind one static instance. getInstence compares the current uid (from
 * initLoginUserId, or else the saved "uid" preference) with the uid of the open instance, and
 * closes and reopens the file when they differ. After a user switch, initLoginUserId must
 * therefore run before getInstence. Users are upserted by uid. Each saved message replaces its
 * conversation row, so that row gets the newest _id and the lists sorted by _id DESC put it first.
 * Every database access runs inside a method synchronized on the instance.
 */
package com.garmenia.jinmuzhi.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.bean.Group;
import com.garmenia.jinmuzhi.bean.SimpleMessage;
import com.garmenia.jinmuzhi.bean.SimpleMessageType;
import com.garmenia.jinmuzhi.bean.UserBean;

import java.util.ArrayList;

/**
 * One database per logged-in user ("jinmuzhi_&lt;uid&gt;.db"). initLoginUserId chooses the user,
 * getInstence opens that user's database, clear closes it.
 */
public class SQLiteDBService implements ISQLiteDBService {

	private static final String T_USER = "userbean";
	private static final String T_GROUP = "mygroup";
	private static final String T_SMSG = "smessage";
	/**
	 * The column order here fixes the indexes that readUser reads by (0 is uid, 7 is isfriend), so
	 * change both together.
	 */
	private static final String[] USER_COLUMNS = {"uid", "userid", "jid", "name", "avatar", "smallavatar", "address", "isfriend"};

	/**
	 * Null until initLoginUserId runs, and getInstence then falls back to the saved "uid"
	 * preference.
	 */
	private static String loginUserId;
	private static SQLiteDBService instence;
	/**
	 * The uid whose file this instance opened; getInstence compares it with the current uid to
	 * decide whether to reopen.
	 */
	private final String uid;
	private final SQLiteOpenHelper helper;

	private SQLiteDBService(Context context, String uid) {
		this.uid = uid;
		// Version 1 with an empty onUpgrade, so raising the version alone would leave existing
		// tables unchanged.
		helper = new SQLiteOpenHelper(context, "jinmuzhi_" + uid + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// uid is UNIQUE, which lets saveUser update by uid and then insert. isfriend
				// defaults to '0', so a user first written by saveUserBean, which puts no isfriend
				// value, is not a friend.
				db.execSQL("CREATE TABLE " + T_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT UNIQUE, userid TEXT, jid TEXT,"
						+ " name TEXT, avatar TEXT, smallavatar TEXT, address TEXT, isfriend TEXT DEFAULT '0')");
				db.execSQL("CREATE TABLE " + T_GROUP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT UNIQUE, name TEXT)");
				// One row per conversation, keyed by type plus tokey. notreadnumble counts the
				// messages received in it.
				db.execSQL("CREATE TABLE " + T_SMSG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, tokey TEXT, name TEXT,"
						+ " content TEXT, notreadnumble INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 数据库被 clear 关闭后，仍持有本实例的调用会重新打开它
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/**
	 * 设置当前登录用户，之后 getInstence 打开该用户的数据库
	 */
	public static synchronized void initLoginUserId(String uid) {
		loginUserId = uid;
	}

	/**
	 * 当前登录用户的数据库；未调用 initLoginUserId 时取已保存的 uid
	 */
	public static synchronized SQLiteDBService getInstence() {
		// Example: user A logs out and B calls initLoginUserId(B). The next call sees instence.uid
		// A differ from B, closes A's helper and opens jinmuzhi_B.db.
		String uid = loginUserId;
		if (uid == null) {
			uid = MyApplication.getInstance().getPerferceMap().get("uid");
		}
		if (instence == null || !instence.uid.equals(uid)) {
			clear();
			instence = new SQLiteDBService(MyApplication.getInstance(), uid);
		}
		return instence;
	}

	/**
	 * 关闭当前用户的数据库（退出或换用户登录时）
	 */
	public static synchronized void clear() {
		if (instence != null) {
			instence.helper.close();
			// Nulling instence forces the next getInstence to build a fresh helper, even for the
			// same uid.
			instence = null;
		}
	}

	private ContentValues userValues(UserBean user) {
		ContentValues values = new ContentValues();
		// A bean with no uid is keyed by its userId instead; with neither, saveUser writes
		// nothing.
		values.put("uid", user.getUid() != null ? user.getUid() : user.getUserId());
		values.put("userid", user.getUserId());
		values.put("jid", user.getJid());
		values.put("name", user.getName());
		values.put("avatar", user.getAvatar());
		values.put("smallavatar", user.getSmallAvatar());
		values.put("address", user.getAddress());
		return values;
	}

	private synchronized void saveUser(ContentValues values) {
		if (values.getAsString("uid") == null) {
			return;
		}
		// Update first, and insert only when no row has this uid (0 rows changed). The upsert
		// keeps the row's _id, and with it the row's place in getUserBeanList's order.
		if (db().update(T_USER, values, "uid=?", new String[]{values.getAsString("uid")}) == 0) {
			db().insert(T_USER, null, values);
		}
	}

	@Override
	public void saveContacts(UserBean user) {
		ContentValues values = userValues(user);
		// getUserBeanList filters on this flag. saveUserBean leaves the column as stored, or at
		// the '0' default on insert.
		values.put("isfriend", "1");
		saveUser(values);
	}

	@Override
	public void saveUserBean(UserBean user) {
		saveUser(userValues(user));
	}

	private UserBean readUser(Cursor c) {
		UserBean user = new UserBean();
		user.setUid(c.getString(0));
		user.setUserId(c.getString(1));
		user.setJid(c.getString(2));
		user.setName(c.getString(3));
		user.setAvatar(c.getString(4));
		user.setSmallAvatar(c.getString(5));
		user.setAddress(c.getString(6));
		user.setIsfriend(c.getString(7));
		return user;
	}

	@Override
	public synchronized ArrayList<UserBean> getUserBeanList() {
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		// Friends only, in the order they were first inserted.
		Cursor c = db().query(T_USER, USER_COLUMNS, "isfriend=?", new String[]{"1"}, null, null, "_id");
		while (c.moveToNext()) {
			list.add(readUser(c));
		}
		c.close();
		return list;
	}

	@Override
	public synchronized UserBean getUserBeanByUseruId(String uid) {
		// String.valueOf turns a null uid into the text "null" rather than passing a null bind
		// argument.
		Cursor c = db().query(T_USER, USER_COLUMNS, "uid=?", new String[]{String.valueOf(uid)}, null, null, null);
		UserBean user = c.moveToFirst() ? readUser(c) : null;
		c.close();
		return user;
	}

	@Override
	public synchronized void deleteAllUserBean() {
		db().delete(T_USER, null, null);
	}

	@Override
	public synchronized Group getMyGroupBygroupId(String groupId) {
		Cursor c = db().query(T_GROUP, new String[]{"groupid", "name"}, "groupid=?", new String[]{String.valueOf(groupId)}, null, null, null);
		Group group = null;
		if (c.moveToFirst()) {
			group = new Group();
			group.setId(c.getString(0));
			group.setName(c.getString(1));
		}
		c.close();
		return group;
	}

	@Override
	public synchronized void saveSMessage(SimpleMessageType type, String key, String content) {
		// The same type-and-key arguments select the old row here and delete it below.
		String[] args = {type.name(), key};
		Cursor c = db().query(T_SMSG, new String[]{"notreadnumble"}, "type=? AND tokey=?", args, null, null, null);
		// The unread count so far, 0 for a new conversation; for example, a stored 2 is written
		// back as 3.
		int unread = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		// Chats take their name from the saved user, and the other types from the group table.
		// When the entry is missing or has no name, the key itself is stored as the name.
		UserBean user = type == SimpleMessageType.CHATMESSAGE ? getUserBeanByUseruId(key) : null;
		Group group = type == SimpleMessageType.CHATMESSAGE ? null : getMyGroupBygroupId(key);
		String name = user != null ? user.getName() : group != null ? group.getName() : null;
		ContentValues values = new ContentValues();
		values.put("type", type.name());
		values.put("tokey", key);
		values.put("name", name != null ? name : key);
		values.put("content", content);
		values.put("notreadnumble", unread + 1);
		// Delete and reinsert rather than update, so the row gets the highest _id and
		// querySMessage's _id DESC order lists it first.
		db().delete(T_SMSG, "type=? AND tokey=?", args);
		db().insert(T_SMSG, null, values);
	}

	@Override
	public ArrayList<SimpleMessage> getSMessageList() {
		return querySMessage(null, null);
	}

	@Override
	public ArrayList<SimpleMessage> getSMessageByKey(String key) {
		// instr matches key as a case-sensitive substring anywhere in the stored name or the
		// content.
		return querySMessage("instr(name, ?) > 0 OR instr(content, ?) > 0", new String[]{key, key});
	}

	/**
	 * 单聊的对方取自已保存的用户，群取自群表；都没有时按会话里的 key 和名称构造
	 */
	private synchronized ArrayList<SimpleMessage> querySMessage(String selection, String[] args) {
		ArrayList<SimpleMessage> list = new ArrayList<SimpleMessage>();
		Cursor c = db().query(T_SMSG, new String[]{"type", "tokey", "name", "content", "notreadnumble"}, selection, args, null, null, "_id DESC");
		while (c.moveToNext()) {
			SimpleMessage msg = new SimpleMessage();
			// valueOf throws on text that is not a SimpleMessageType name. saveSMessage writes
			// only type.name(), so the rows it wrote parse back.
			msg.setType(SimpleMessageType.valueOf(c.getString(0)));
			String key = c.getString(1);
			if (msg.getType() == SimpleMessageType.CHATMESSAGE) {
				// Looked up again for each row, so a friend saved with a new name shows that name
				// rather than the one stored with the conversation; the nested synchronized call
				// re-enters the same lock.
				UserBean user = getUserBeanByUseruId(key);
				if (user == null) {
					user = new UserBean();
					user.setUid(key);
					user.setUserId(key);
					// The fallback user gets the key as uid and userId, the key plus "@ai" as jid,
					// and the conversation's stored name.
					user.setJid(key + "@ai");
					user.setName(c.getString(2));
				}
				msg.setUserTo(user);
			} else {
				Group group = getMyGroupBygroupId(key);
				if (group == null) {
					group = new Group();
					group.setId(key);
					group.setName(c.getString(2));
				}
				msg.setGroup(group);
			}
			msg.setContent(c.getString(3));
			msg.setNotReadNumble(c.getInt(4));
			list.add(msg);
		}
		c.close();
		return list;
	}
}
