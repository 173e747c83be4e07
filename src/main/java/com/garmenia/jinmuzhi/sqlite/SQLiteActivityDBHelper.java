/*
 * SQLite cache in activity.db with two tables, activity and dynamic, each keyed by a server id
 * stored as UNIQUE text next to an autoincrement _id. The constructor opens the writable database
 * once and keeps it in db, which every method then uses. insertDynamic and insertPlaza upsert
 * lists inside one transaction: each row is looked up by id, then updated if found or inserted if
 * not. queryDynamic and queryPlaza read back at most 20 rows, newest first, and executeSQL and
 * querySQL pass raw SQL through.
 */
package com.garmenia.jinmuzhi.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.bean.dynamic.DynamicBean;
import com.garmenia.jinmuzhi.bean.plaza.ActivityBean;

import java.util.ArrayList;
import java.util.List;

public class SQLiteActivityDBHelper extends SQLiteOpenHelper{

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME="activity.db";
	private SQLiteDatabase db;

	public SQLiteActivityDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Opening here runs onCreate on first use, so both tables exist before any other method is
		// called.
		db = this.getWritableDatabase();

	}

	/**
	 * 活动表
	 */
	public class ActivityTable {

		/**
		 * These names are shared by the create, upsert and query statements. An existing database
		 * keeps its old columns unless DB_VERSION changes.
		 */
		public static final String TABLE_NAME="activity";
		public static final String ID = "id";
		public static final String TITLE= "title";
		public static final String PRAISED = "praised";
		public static final String PRAISE_COUNT= "praisecount";
		public static final String COMMENT_COUNT= "commentcount";
		public static final String BEGAINTIME = "begintime";
		public static final String JOIN_COUNT = "joincount";
		public static final String LIMIT = "limitcount";
		public static final String TYPE = "type";
		public static final String ADDRESS = "address";
		public static final String LOGO = "logo";
		public static final String UID = "uid";
	}

	/**
	 * 动态表
	 */
	public class DynamicTable {

		public static final String TABLE_NAME="dynamic";
		public static final String ID = "id";
		public static final String CONTENT = "content";
		public static final String PRAISED = "praised";
		public static final String PRAISE_COUNT= "praisecount";
		public static final String COMMENT_COUNT= "commentcount";
		public static final String DATETIME = "datetime";
		public static final String LOCATION = "location";
		public static final String SENDER = "sender";
		public static final String PICTURE = "picture";
		public static final String UID = "uid";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new, or from onUpgrade.
		createActivityTable(db);
		createDynamicTable(db);

	}

	/**
	 * 创建动态事件表
	 * @param db
	 */
	private void createDynamicTable(SQLiteDatabase db) {

		//先删除表
		String drop = "DROP TABLE IF EXISTS "+DynamicTable.TABLE_NAME;
		// Dropping first means the following CREATE always builds the current schema, even though
		// it says IF NOT EXISTS.
		db.execSQL(drop);

		StringBuffer sql = new StringBuffer();

		sql.append("CREATE TABLE IF NOT EXISTS "+ DynamicTable.TABLE_NAME + " (           ");
		sql.append("       _id INTEGER PRIMARY KEY AUTOINCREMENT,         ");
		// The UNIQUE id makes insertOrThrow fail on a repeated id, which is why the insert methods
		// check for an existing row first.
		sql.append(DynamicTable.ID +" TEXT UNIQUE,                                 ");
		sql.append(DynamicTable.CONTENT +" TEXT,                                 ");
		sql.append(DynamicTable.PRAISED +" TEXT,                                ");
		sql.append(DynamicTable.PRAISE_COUNT +" TEXT,                                 ");
		sql.append(DynamicTable.COMMENT_COUNT +" TEXT,                                 ");
		sql.append(DynamicTable.DATETIME +" TEXT,                                 ");
		sql.append(DynamicTable.LOCATION +" TEXT,                                 ");
		sql.append(DynamicTable.SENDER +" TEXT,                                 ");
		sql.append(DynamicTable.PICTURE +" TEXT,                                 ");
		sql.append(DynamicTable.UID +" TEXT                                 ");
		sql.append(")                                                     ");
		db.execSQL(sql.toString());

	}

	/**
	 * 创建活动表
	 * @param db
	 */
	private void createActivityTable(SQLiteDatabase db) {

		//先删除表
		String drop = "DROP TABLE IF EXISTS "+ActivityTable.TABLE_NAME;
		db.execSQL(drop);

		StringBuffer sql = new StringBuffer();

		sql.append("CREATE TABLE IF NOT EXISTS "+ ActivityTable.TABLE_NAME + " (           ");
		sql.append("       _id INTEGER PRIMARY KEY AUTOINCREMENT,         ");
		sql.append(ActivityTable.ID +" TEXT UNIQUE,                                 ");
		sql.append(ActivityTable.TITLE +" TEXT,                                 ");
		sql.append(ActivityTable.PRAISED +" TEXT,                                ");
		sql.append(ActivityTable.PRAISE_COUNT +" TEXT,                                 ");
		sql.append(ActivityTable.COMMENT_COUNT +" TEXT,                                 ");
		sql.append(ActivityTable.BEGAINTIME +" TEXT,                                 ");
		sql.append(ActivityTable.JOIN_COUNT +" TEXT,                                 ");
		sql.append(ActivityTable.LIMIT +" TEXT,                                 ");
		sql.append(ActivityTable.TYPE +" TEXT,                                 ");
		sql.append(ActivityTable.ADDRESS +" TEXT,                                 ");
		sql.append(ActivityTable.LOGO +" TEXT                                ");
		sql.append(")                                                     ");
		db.execSQL(sql.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// onCreate drops and recreates both tables as well, so any version change empties activity
		// and dynamic.
		db.execSQL("DROP TABLE IF EXISTS " + ActivityTable.TABLE_NAME);
		this.onCreate(db);

	}

	/**
	 * 执行sql语句
	 * @param sql
	 * @param bindArgs
	 */
	public void executeSQL(String sql, Object... bindArgs){
		// bindArgs fill the ? placeholders in order.
		db.execSQL(sql, bindArgs);
	}

	/**
	 * 用sql语句查询数据
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor querySQL(String sql,  String... selectionArgs){
		// The caller owns the returned cursor and must close it.
		return db.rawQuery(sql, selectionArgs);
	}


	/**
	 * 添加由后台返回的动态
	 */
	public void insertDynamic(List<DynamicBean> dynamic ,String uid){

		// A null or empty list returns before any transaction is opened.
		if (dynamic == null || dynamic.size() <= 0) {
			return;
		}

		if(TextUtils.isEmpty(uid)){
			uid = MyApplication.getInstance().getPerferceMap().get("uid");
		}

		//开启事务
		db.beginTransaction();

		// Each row has its own try, so a row that throws is skipped while the others are still
		// committed.
		for (DynamicBean activity : dynamic) {
			ContentValues values = new ContentValues();
			try{
				// ActivityTable.ID and DynamicTable.ID are both "id", so this writes the dynamic
				// table's key column.
				values.put(ActivityTable.ID, activity.getId());
				values.put(DynamicTable.CONTENT, activity.getContent());
				values.put(DynamicTable.DATETIME, activity.getDatetime());
				values.put(DynamicTable.LOCATION, activity.getLocation());
				values.put(DynamicTable.COMMENT_COUNT, activity.getCommentcount());
				values.put(DynamicTable.PRAISE_COUNT, activity.getPraisecount());
				// The uid is taken from the sender. A null sender throws here, and the catch skips
				// that row.
				values.put(DynamicTable.UID, activity.getSender().getUid());
				values.put(DynamicTable.PRAISED, activity.getPraised());

				// An existing row with this id is updated, and a missing one is inserted. For
				// example, a second call with id "42" updates the row the first call inserted.
				Cursor cursor = db.rawQuery("select * from "+DynamicTable.TABLE_NAME+" where "+ActivityTable.ID+"=?", new String[]{activity.getId()});
				if(cursor != null){
					if(cursor.moveToFirst()){
						//修改
						db.update(DynamicTable.TABLE_NAME, values, ActivityTable.ID+"=?", new String[]{activity.getId()});
						cursor.close();
					}else{
						//插入操作
						cursor.close();
						db.insertOrThrow(DynamicTable.TABLE_NAME, null, values);
					}


				}else{
					//插入操作
					db.insertOrThrow(DynamicTable.TABLE_NAME, null, values);
				}

			}catch (Exception e){
				e.printStackTrace();
			}

		}

		// Marking the transaction successful before ending it commits every row that got through;
		// without this call, endTransaction rolls back.
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * 按uid查询最近20条动态，uid为空时不限uid
	 * @param uid
	 * @return
	 */
	public List<DynamicBean> queryDynamic(String uid){

		List<DynamicBean> dynamics = new ArrayList<>();
		Cursor cursor;

		// An empty uid reads from all users; otherwise only rows with that uid are returned.
		if(TextUtils.isEmpty(uid)){

			// datetime has TEXT affinity, so ordering is by text. "999" sorts after "1000", and
			// numeric order holds only for values of equal length.
			cursor = db.rawQuery("select * " +

					" from " + DynamicTable.TABLE_NAME + " order by " +

					DynamicTable.DATETIME + " desc limit 20 ", null);
		}else{

			cursor = db.rawQuery("select * " +

					" from " + DynamicTable.TABLE_NAME + " where "+DynamicTable.UID+" =? order by " +

					DynamicTable.DATETIME + " desc limit 20 ", new String[]{uid});
		}
		if(cursor != null){
			while(cursor.moveToNext()){
				DynamicBean dynamic = new DynamicBean();
				dynamic.setId(cursor.getString(cursor.getColumnIndex(DynamicTable.ID)));
				dynamic.setContent(cursor.getString(cursor.getColumnIndex(DynamicTable.CONTENT)));
				// getInt and getLong parse the text stored in these TEXT columns, for example "5"
				// becomes 5.
				dynamic.setCommentcount(cursor.getInt(cursor.getColumnIndex(DynamicTable.COMMENT_COUNT)));
				dynamic.setDatetime(cursor.getLong(cursor.getColumnIndex(DynamicTable.DATETIME)));
				dynamic.setLocation(cursor.getString(cursor.getColumnIndex(DynamicTable.LOCATION)));
				dynamic.setPraisecount(cursor.getInt(cursor.getColumnIndex(DynamicTable.PRAISE_COUNT)));
				dynamic.setPraised(cursor.getInt(cursor.getColumnIndex(DynamicTable.PRAISED)));
				dynamics.add(dynamic);
			}
			cursor.close();
			return dynamics;
		}
		return dynamics;
	}

	/**
	 * 插入你由服务器返回的数据
	 * @param activityBeans
	 * @param TYPE
	 */
	public void insertPlaza(List<ActivityBean> activityBeans,String TYPE){

		// A null or empty list returns before any transaction is opened.
		if (activityBeans == null || activityBeans.size() <= 0) {
			return;
		}

		//开启事务
		db.beginTransaction();

		for (ActivityBean activity : activityBeans) {
			ContentValues values = new ContentValues();
			try{
				// Only id, title, praised and type are written. Other columns keep their earlier
				// values on update and stay NULL on insert.
				values.put(ActivityTable.ID, activity.getId());
				values.put(ActivityTable.TITLE, activity.getTitle());
				values.put(ActivityTable.PRAISED, activity.getPraised());
				// The type argument is stored on every row, and queryPlaza filters by it.
				values.put(ActivityTable.TYPE,TYPE);

				// Same check-then-update-or-insert as insertDynamic, keyed on id.
				Cursor cursor = db.rawQuery("select * from "+ActivityTable.TABLE_NAME+" where "+ActivityTable.ID+"=?", new String[]{activity.getId()});

				if(cursor != null){

					if(cursor.moveToFirst()){//已有这个数据
						//修改
						db.update(ActivityTable.TABLE_NAME, values, ActivityTable.ID+"=?", new String[]{activity.getId()});
						cursor.close();
					}else{//没有这个数据
						//插入操作
						cursor.close();
						db.insertOrThrow(ActivityTable.TABLE_NAME, null, values);
					}

				}else{

					//插入操作
					db.insertOrThrow(ActivityTable.TABLE_NAME, null, values);
				}

			}catch (Exception e){
				e.printStackTrace();
			}

		}

		// Commits all rows that did not throw.
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * 根据一个type来查询在广场的最近20条数据
	 * @param type
	 * @return
	 */
	public List<ActivityBean> queryPlaza(String type){

		List<ActivityBean> activities = new ArrayList<>();
			// Filters by type and orders by begintime, newest first, returning at most 20 rows.
			Cursor cursor = db.rawQuery("select * " +
					" from " + ActivityTable.TABLE_NAME + " where "+ActivityTable.TYPE+" =? order by " +
					ActivityTable.BEGAINTIME + " desc limit 20 ", new String[]{type});
		if(cursor != null){
			while(cursor.moveToNext()){
				ActivityBean activity = new ActivityBean();
				// Only the id is copied back into each bean.
				activity.setId(cursor.getString(cursor.getColumnIndex(ActivityTable.ID)));
				activities.add(activity);
			}
			cursor.close();
			return activities;
		}
		return activities;
	}



}
