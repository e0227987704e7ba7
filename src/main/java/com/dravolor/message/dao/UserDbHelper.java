/*
 * Stores and reads contact records in a local SQLite table through one shared writable database.
 * The constructor opens the database through the nested SQLiteOpenHelper, which creates the table
 * on first use. getInstance keeps one lazily built object per process, and every read and write
 * goes through its db field. saveUser adds rows, the getters turn rows back into User objects,
 * delUser removes rows by jid, and closeDb ends use of the connection.
 */
package com.dravolor.message.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravolor.bean.User;

import java.util.ArrayList;
import java.util.List;

public class UserDbHelper {
	private SqlLiteHelper helper;
	private SQLiteDatabase db;
	/**
	 * Built on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static UserDbHelper instance = null;

	public UserDbHelper(Context context) {
		helper = new SqlLiteHelper(context);
		// Opening for writing here runs onCreate when the database file is new, so the table
		// exists before any other method touches it.
		db = helper.getWritableDatabase();
	}

	/**
	 * getInstance keeps returning this object after it is closed, so no method should be called on
	 * it afterwards.
	 */
	public void closeDb() {
		this.db.close();
		helper.close();
	}

	public static UserDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UserDbHelper(context);
		}
		return instance;
	}

	/**
	 * Always inserts a new row without checking for an existing uid or jid, so saving the same
	 * user twice leaves two rows and getUser then reads whichever matches first.
	 */
	public void saveUser(User user) {
		ContentValues values = new ContentValues();
		values.put("uid", user.uid);
		values.put("nickname",user.nickname);
		values.put("username", user.username);
		// realname must not be null because isEmpty is called on it; an empty name is stored as
		// the literal text truename.
		if(user.realname.isEmpty()){
			values.put("truename","truename");
		}else{
			values.put("truename", user.realname);
		}
	   
		values.put("headimg", user.head);
		values.put("jid", user.jid);
		values.put("email", user.email);
		values.put("birthday", user.birthday);
		values.put("intro", user.intro);
		values.put("bid", user.bid);
		values.put("mobile", user.mobile);
		values.put("sex", user.sex);
		values.put("bname", user.bname);
		values.put("unit_id", user.unit_id);
		values.put("unit_name", user.unit_name);
		values.put("position", user.position);
		values.put("fax_number", user.fax_number);
		values.put("weight", user.weight);
		values.put("height", user.height);
		values.put("leader", user.leader);
		values.put("is_ca", user.is_ca);

		    db.insert("User", "User", values);
	
	}

	/**
	 * Reads each row by column position, skipping position 0 (the autoincrement id), so the
	 * indices depend on the column order in onCreate and must stay aligned with the User
	 * constructor's parameters; index 4 is passed ahead of index 3.
	 */
	public List<User> getAll() {
		List<User> userlist = new ArrayList<User>();
		User user;
		String sql = "select * from " + "User";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			user = new User(cursor.getInt(1), cursor.getString(2),
					cursor.getString(4), cursor.getString(3),
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(12),
					cursor.getDouble(13), cursor.getDouble(14),
					cursor.getInt(15), cursor.getString(16));
			userlist.add(user);
		}
		cursor.close();
		return userlist;
	}
	public List<User> getUserByleader() {
		List<User> userlist = new ArrayList<User>();
		User user;
		// Returns only rows whose leader column equals 1, in table order; no match gives an empty
		// list.
		String sql = "select * from " + "User"+" where leader=1 ";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			user = new User(cursor.getInt(1), cursor.getString(2),
					cursor.getString(4), cursor.getString(3),
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(12),
					cursor.getDouble(13), cursor.getDouble(14),
					cursor.getInt(15), cursor.getString(16));
			userlist.add(user);
		}
		cursor.close();
		return userlist;
	}

	public User getUser(String jid) {
		// An empty column array selects every column, so the same positional reads as getAll
		// apply; a missing jid leaves user null and null is returned.
		Cursor cursor = db.query("User", new String[] {}, " jid=?",
				new String[] { jid }, null, null, null, null);
		User user = null;
		if (cursor.moveToFirst()) {
			user = new User(cursor.getInt(1), cursor.getString(2),
					cursor.getString(4), cursor.getString(3),
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(12),
					cursor.getDouble(13), cursor.getDouble(14),
					cursor.getInt(15), cursor.getString(16));
			// These three fields are read by column name after the constructor, so they come from
			// their named columns whatever their position.
			user.unit_name = cursor.getString(cursor.getColumnIndex("unit_name"));
			user.position = cursor.getString(cursor.getColumnIndex("position"));
			user.fax_number = cursor.getString(cursor.getColumnIndex("fax_number"));
		}

		cursor.close();
		return user;
	}

	public User getUserByName(String truename) {
		// Unlike getUser, a fresh User is returned rather than null when nothing matches, with
		// only these projected fields filled from the first matching row.
		Cursor cursor = db.query("User", new String[] { "nickname","username",
				"truename", "email","headimg","birthday","intro","mobile","sex","bname","jid"}, " truename=?",
				new String[] { truename }, null, null, null, null);
		User user = new User();
		if (cursor.moveToFirst()) {
			// Indices 0 to 10 follow the order of the projection array above, not the table's
			// column order.
			user.nickname=cursor.getString(0);
			user.username=cursor.getString(1);
			user.realname = cursor.getString(2);
			user.email = cursor.getString(3);
			user.head = cursor.getString(4);
			user.birthday = cursor.getString(5);
			user.intro = cursor.getString(6);
			user.mobile = cursor.getString(7);
			user.sex = cursor.getString(8);
			user.bname = cursor.getString(9);
			user.jid = cursor.getString(10);


		}
		cursor.close();
		return user;
	}

	public User getUserByUid(String uid) {
		// Same projection and no-match result as getUserByName, matched on uid passed as a string.
		Cursor cursor = db.query("User", new String[] { "nickname","username",
				"truename", "email","headimg","birthday","intro","mobile","sex","bname","jid"}, " uid=?",
				new String[] { uid }, null, null, null, null);
		User user = new User();
		if (cursor.moveToFirst()) {
			user.nickname=cursor.getString(0);
			user.username=cursor.getString(1);
			user.realname = cursor.getString(2);
			user.email = cursor.getString(3);
			user.head = cursor.getString(4);
			user.birthday = cursor.getString(5);
			user.intro = cursor.getString(6);
			user.mobile = cursor.getString(7);
			user.sex = cursor.getString(8);
			user.bname = cursor.getString(9);
			user.jid = cursor.getString(10);


		}
		cursor.close();
		return user;
	}

	public void delUser(String jid) {
		// Removes every row with this jid, including duplicates left by repeated saveUser calls.
		db.delete("User", "jid=?", new String[] { jid });
	}

	private class SqlLiteHelper extends SQLiteOpenHelper {
		/**
		 * Names both the database file and its single table.
		 */
		private static final String DB_NAME = "User";
		/**
		 * Raising this makes onUpgrade run on databases created with the older number.
		 */
		private static final int DB_VERSION = 1;

		public SqlLiteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE  IF NOT EXISTS " + DB_NAME
					+ "( id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"uid INTEGER," +
					"jid text," +
					"nickname text," +
					"username text," +
					"truename text," +
					"email text," +
					"headimg text," +
					"birthday text," +
					"intro text "+
					",mobile text"+
					"sex text "+
					",adr text"+
					",lat text "+
					",lon text"+
					", bid INTEGER "+
					",bname text"+
					",sex text"+
					",unit_id INTEGER"+
					",unit_name text"+
					",position text"+
					",fax_number text"+
					",weight INTEGER"+
					",height INTEGER"+
					",leader text"+
					",is_ca INTEGER"+")";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table and rebuilds it empty, so all stored users are lost on any
			// version change.
			dropTable(db);
			onCreate(db);

		}

		private void dropTable(SQLiteDatabase db) {
			String sql = "DROP TABLE IF EXISTS " + DB_NAME;
			db.execSQL(sql);
		}
	}

}
