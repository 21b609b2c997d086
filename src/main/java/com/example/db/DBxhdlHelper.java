/*
 * Stores the app's local login, homepage, route, device ID, festival image and system records in a
 * SQLite file through Android's SQLiteOpenHelper. Table layouts are held as SQL strings. onCreate
 * runs them for a fresh install, and onUpgrade walks forward one old version at a time, adding
 * tables and columns until the schema reaches version 14. Every schema statement goes through
 * upgradeTable, which logs and swallows SQLException, so a statement that repeats earlier work is
 * skipped instead of stopping the upgrade. Most query and write methods open the database from the
 * helper, make one statement or cursor pass, and close it again before returning.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.example.model.SystemModel;
import com.example.util.LogUtils;
import com.example.xhdlsm.model.UserLoginMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * As a SQLiteOpenHelper, the framework calls onCreate or onUpgrade the first time
 * getReadableDatabase or getWritableDatabase opens the file, before any of the query methods below
 * get to run their SQL.
 */
public class DBxhdlHelper extends SQLiteOpenHelper
{
	/**数据库的名称*/
	private static final String DATABASE_NAME = "XHDLDATA.db";
	/**数据库版本号*/
	private static final int DATABASE_VERSION = 14;
	/**系统用户信息*/
	private static final String SYSTEM_USER_TABLE_NAME = "DNH_SYSTEM_USER_MSG";
	/**代维用户信息*/
	private static final String TABLE_XHUSER_NAME = "XinghuiUserMessage";
	/**用户数据库*/
	private static final String TABLE_USER_NAME = "UserLoginMessage";
	/**应用server表*/
	private static final String TABLE_SERVER_NAME = "AppServMessage";
	/**用户信息表*/
	private static final String TABLE_HOMEPAGE_NAME = "UserHomepageMessage";
	/**用户下的所有线路*/
	private static final String TABLE_USER_LINE = "UserLine";
	/**存储idAndroid*/
	private static final String TABLE_APP_NAME = "appMessage";
	/**用户签到*/
	private static final String TABLE_USER_SIGN = "userSign";
	/**用户的系统信息*/
	private static final String TABLE_USER_SYSTEM = "UserSystemData";
	/**节日表*/
	private static final String TABLE_FESTIVAL_URL = "festival";
	/**用户下所有系统和项目*/
	private static final String TABLE_USER_ALL_SYSTEM = "UserAllSystem";
	String appsystemTabsql = "CREATE TABLE  " + SYSTEM_USER_TABLE_NAME + "(" +
			"id INTEGER PRIMARY KEY, userPhone VARCHAR(11) NOT NULL, systemName VARCHAR(100) NOT NULL" + 
			")";
	/**存储用户基本数据*/
	String userTabsql = "CREATE TABLE  " + TABLE_USER_NAME + "(" +
			"PhoneAndProject VARCHAR(50)  PRIMARY KEY, " +
			"PhoneNumber VARCHAR(11)\tNOT NULL, " +
			"ProjectName VARCHAR(40) NOT NULL, " +
			"UserPW VARCHAR(20) NOT NULL, " +
			"UserName VARCHAR(50) NOT NULL, " +
			"AORIDArray VARCHAR(500), " +
			"KVLine int, " +
			"DGStation int, " +
			"highFaultLine int, " +
			"LoginTime VARCHAR(30), " +
			"UserLoginState int, " +
			"IsTas5 INTEGER, " +
			"account varchar(50), " +
			"tas5db varchar(50), " +
			"rt varchar(30)" +
			")";
	/**
	 * Column additions used only by the version 13 upgrade step; a fresh install already gets
	 * these four columns from userTabsql.
	 */
	String updateTabsql_istas5 = "alter TABLE " + TABLE_USER_NAME + " add IsTas5 INTEGER";
	String updateTabsql_accout = "alter TABLE " + TABLE_USER_NAME + " add account varchar(50)";
	String updateTabsql_tas5db = "alter TABLE " + TABLE_USER_NAME + " add tas5db varchar(50)";
	String updateTabsql_rt = "alter TABLE " + TABLE_USER_NAME + " add rt varchar(30)";
	/**用户基本信息详情*/
	String userSyssql = "CREATE TABLE  " + TABLE_USER_SYSTEM + 
			"(id INTEGER AUTO_INCREMENT PRIMARY KEY, IsTas5 INTEGER, account varchar(50), tas5db varchar(50), rt varchar(30))";
	/**
	 * Used by the version 11 and 12 upgrade steps; when userSyssql built the table in an earlier
	 * step, these columns already exist, so the ALTER fails and is only logged.
	 */
	String userSysAddAccountsql = "alter TABLE  " + TABLE_USER_SYSTEM + " add account varchar(50)";
	String userSysAddDBsql = "alter TABLE  " + TABLE_USER_SYSTEM + " add tas5db varchar(50)";
	String userSysAddRtsql = "alter TABLE  " + TABLE_USER_SYSTEM + " add rt varchar(30)";
	/**用户首页消息*/
	String homepageTabsql = "CREATE TABLE  " + TABLE_HOMEPAGE_NAME + "(" +
					"PhoneAndProject VARCHAR(50)  PRIMARY KEY, " +
					"Months TEXT\tNOT NULL, " +
					"LineCount VARCHAR(20) NOT NULL, " +
					"DevCount VARCHAR(20) NOT NULL" +
					")";
	/**APP服务器信息*/
	String serverTabsql = "CREATE TABLE  " + TABLE_SERVER_NAME + "(" +
			"id INTEGER PRIMARY KEY, " +
			"ProjectName VARCHAR(20)\tNOT NULL, " +
			"ProjectIP VARCHAR(20), " +
			"ProjectProt INTEGER, " +
			"ProjectPartition VARCHAR(20), " +
			"ProjectDescribe VARCHAR(30)" +
			")";
	
	/**
	 * Route table with its own id key, so many rows may share one PhoneAndProject value;
	 * queryDeviceNumber, queryDeviceName and deleteLineMessage all filter on that value.
	 */
	String userDeviceTabSql = "CREATE TABLE  " + TABLE_USER_LINE + "(" +
			"id INTEGER PRIMARY KEY," + 
			"PhoneAndProject VARCHAR(50) , UserLineID VARCHAR(40)," +
			"UserLineName VARCHAR(50)" +
			")";
	
	/**删除数据*/
	String userDropsql = "DROP TABLE IF EXISTS UserLoginMessage";
	String serverDropsql = "DROP TABLE IF EXISTS AppServMessage";
	String xhdluserDropsql = "DROP TABLE IF EXISTS XinghuiUserMessage";
	/**修改数据库，添加密码是否修改状态*/
	String updateUserTabsql = "ALTER TABLE UserLoginMessage  ADD   PromptState VARCHAR(30) default 'FALSE'";
	/**
	 * Rows are only appended, by insertAPPDeviceMessage; queryAPPDeviceDescMessage picks the value
	 * from the last row.
	 */
	String appDeviceTabsql = "CREATE TABLE  " + TABLE_APP_NAME + "(" +
			"id INTEGER PRIMARY KEY, " +
			"appDeviceID VARCHAR(100) NOT NULL " +
			")";
	//添加是否签到和用户名,签到时间。
	String userSignTabsql = "CREATE TABLE  " + TABLE_USER_SIGN + "(" +
			"id INTEGER PRIMARY KEY, " +
			"userPhone  VARCHAR(20) NOT NULL, " +
			"userName VARCHAR(50) NOT NULL, " +
			"signTime VARCHAR(50) NOT NULL" +
			")";
	
	/**
	 * Kept to one row in practice: updataFestivalMessage updates the first row if there is one and
	 * inserts only when the table is empty.
	 */
	String festivalTabsql = "CREATE TABLE  " + TABLE_FESTIVAL_URL + "(" +
			"id INTEGER PRIMARY KEY, " +
			"url VARCHAR(200) NOT NULL " + 
			")";
	
	/**
	 * No password or login state is kept here; queryProjectName looks rows up by the tas5db and
	 * UserName pair.
	 */
	String userAllSystemSql = "CREATE TABLE " + TABLE_USER_ALL_SYSTEM +
			"(" +
			"PhoneAndProject VARCHAR(50)  PRIMARY KEY, " +
			"PhoneNumber VARCHAR(11)\tNOT NULL, " +
			"ProjectName VARCHAR(40) NOT NULL, " +
			"IsTas5 INTEGER, " +
			"UserName VARCHAR(50) NOT NULL, " +
			" tas5db varchar(50) NOT NULL, " +
			"rt varchar(30)" +
			")";
	
	/**
	 * Opens the fixed database file at version 14 with the default cursor factory.
	 */
	public DBxhdlHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DBxhdlHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//创建用户基本信息表
		createTable(db, userTabsql);
		//创建首页信息表
		createTable(db, homepageTabsql);
		//创建签到表
		createTable(db, userSignTabsql);
		//创建AppServMessage
		createTable(db, serverTabsql);
		//创建用户线路表
		createTable(db, userDeviceTabSql);
		
		// Tables for the device ID, festival image, system record and all-system list; onUpgrade
		// adds these same four for databases created before they existed.
		createTable(db, appDeviceTabsql);
		
		createTable(db, festivalTabsql);
		
		createTable(db, userSyssql);
		
		createTable(db, userAllSystemSql);
	}

	/**
	 * Only oldVersion picks a branch, and each branch holds the step for that one version; the
	 * tail call then repeats with the next version. Example from 11: add account to
	 * UserSystemData, recurse with 12 to add tas5db and rt, recurse with 13 to add four columns to
	 * UserLoginMessage and create UserAllSystem, then stop because 13 is not below 13.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(oldVersion == 13)
		{
			upgradeTable(db, updateTabsql_istas5);
			
			upgradeTable(db, updateTabsql_accout);
			
			upgradeTable(db, updateTabsql_tas5db);
			
			upgradeTable(db, updateTabsql_rt);
			
			createTable(db, userAllSystemSql);
		}
		else if(oldVersion == 12)
		{
			// These are ALTER statements; createTable only forwards to upgradeTable, so they run
			// exactly as upgradeTable calls would.
			createTable(db, userSysAddDBsql);
			createTable(db, userSysAddRtsql);
		}
		else if(oldVersion == 11)
		{
			createTable(db, userSysAddAccountsql);
		}
		else if(oldVersion == 10)
		{
			createTable(db, userSyssql);
		}
		else if(oldVersion == 9)
		{
			createTable(db, festivalTabsql);
			createTable(db, userSyssql);
		}
		else if(oldVersion == 8)
		{
			// CREATE TABLE for a table that is already present fails inside upgradeTable and is
			// logged, so this step adds only the tables that are missing.
			createTable(db, userTabsql);
			createTable(db, homepageTabsql);
			createTable(db, userSignTabsql);
			createTable(db, userDeviceTabSql);
			createTable(db, userSyssql);
		}
		else if(oldVersion == 7)
		{
			upgradeTable(db, userSignTabsql);
			upgradeTable(db, appDeviceTabsql);
			createTable(db, userSyssql);
		}
		else if(oldVersion == 6)
		{
			upgradeTable(db, appDeviceTabsql);
		}
		else if(oldVersion == 5)
		{
			// Adds PromptState with default 'FALSE' to UserLoginMessage.
			upgradeTable(db, updateUserTabsql);
		}
		else if(oldVersion == 4)
		{
			// The recursion then runs the version 5 branch as well, whose repeat of the same ALTER
			// fails as a duplicate column and is only logged.
			upgradeTable(db, updateUserTabsql);
			createTable(db, userDeviceTabSql);
		}
		else if(oldVersion < 4)
		{
			// Every version below 4 takes this one step and then resumes at version 4.
			createTable(db, userDeviceTabSql);
		}
		// 逐版本升级，继续执行下一版本的升级步骤，直到最新版本
		if(oldVersion < 13)
		{
			// Versions below 4 jump to 4, and the rest advance by one; version 13 is handled by
			// the branch above and ends the chain here.
			onUpgrade(db, oldVersion < 4 ? 4 : oldVersion + 1, newVersion);
		}
	}
	
	/**
	 * 如果数据库版本大于原来的数据库版本，则需要对表重新进行创建
	 * @param db
	 * @param createTabSql
	 */
	private void createTable(SQLiteDatabase db, String createTabSql)
	{
		// Delegates to upgradeTable, so a CREATE for a table that already exists is logged instead
		// of thrown.
		upgradeTable(db, createTabSql);
	}
	
	/**
	 * 如果数据库在升级中需要修改原来的数据表；较早的升级步骤已建好的表或列跳过
	 * @param db
	 * @param updateSql
	 */
	private void upgradeTable(SQLiteDatabase db, String updateSql)
	{
		try
		{
			// Only SQLException is caught below; any other exception still escapes onCreate or
			// onUpgrade.
			db.execSQL(updateSql);
		}
		catch (SQLException e)
		{
			// Logging instead of rethrowing lets the upgrade chain go on, so an existing table or
			// column from an earlier step does not block the later steps.
			LogUtils.e("DBxhdlHelper", "upgradeTable()  SQLException : " + e.toString());
		}
	}
	
	/**查找节日图片*/
	public String getFestivalMessage()
	{
		// Stays at this starting value when the table has no rows; otherwise it takes the url of
		// the last row.
		String festivalUrl = "";
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_FESTIVAL_URL, null);
		if(cursor.moveToLast())
		{
			festivalUrl = cursor.getString(cursor.getColumnIndex("url"));
		}
		cursor.close();
		sqLiteDatabase.close();
		return festivalUrl;
	}
	
	/**添加或者修改节日图片，如果不存在添加,存在修改*/
	public long updataFestivalMessage(String url)
	{
		SQLiteDatabase readSQLiteDatabase = this.getReadableDatabase();
		SQLiteDatabase writeSQLiteDatabase = this.getWritableDatabase();
		Cursor cursor = readSQLiteDatabase.rawQuery("select *  from  " + TABLE_FESTIVAL_URL, null);
		// Holds the number of updated rows when a row exists (1 for the single stored row), or
		// else the row id from insert, which is -1 if the insert fails.
		long result = -1;
		// Only the first row is looked at, so repeated calls keep replacing that row's url instead
		// of adding rows.
		if(cursor.moveToNext())
		{
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String ItsUrl = cursor.getString(cursor.getColumnIndex("url"));

			ContentValues cv = new ContentValues();
			cv.put("url", url);
			result = writeSQLiteDatabase.update(TABLE_FESTIVAL_URL, cv, "id='" + id + "'", null);
			
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("url", url);
			result = writeSQLiteDatabase.insert(TABLE_FESTIVAL_URL, null, cv);
		}
		cursor.close();
		writeSQLiteDatabase.close();
		readSQLiteDatabase.close();
		return result;
	}
	
	/**向用户信息表添加用户信息*/
	public void insertUserMessage(UserLoginMessage userLoginInfo)
	{		
		// highFaultLine and rt are not set here and stay NULL. PhoneAndProject is the primary key,
		// and SQLiteDatabase.insert reports a clash by returning -1 instead of throwing, so an
		// existing user row is kept; deleteUserMessage removes it first when it must be replaced.
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("PhoneAndProject", userLoginInfo.getPhoneAndProject());
		cv.put("PhoneNumber", userLoginInfo.getPhoneNumber());
		cv.put("ProjectName", userLoginInfo.getProjectName());
		cv.put("UserPW", userLoginInfo.getUserPW());
		cv.put("UserName", userLoginInfo.getUserName());
		cv.put("AORIDArray", userLoginInfo.getaORIDArray());
		cv.put("KVLine", userLoginInfo.getKvLine());
		cv.put("DGStation", userLoginInfo.getdGStation());
		cv.put("LoginTime", userLoginInfo.getLoginTime());
		cv.put("UserLoginState", userLoginInfo.getUserLoginState());
		cv.put("IsTas5", userLoginInfo.getIsTas5());
		cv.put("account", userLoginInfo.getAccount());
		cv.put("tas5db", userLoginInfo.getTas5db());
		sqLiteDatabase.insert(TABLE_USER_NAME, null, cv);	
		sqLiteDatabase.close();
	}
	
	/**
	 * Expects at least four entries in column order: PhoneAndProject, Months, LineCount, DevCount.
	 * A shorter array throws ArrayIndexOutOfBoundsException, and a null in any of the last three
	 * NOT NULL columns makes the insert fail.
	 */
	public void insertUserPageHomeMessage(String homepageMessage[])
	{
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("PhoneAndProject", homepageMessage[0]);
		cv.put("Months", homepageMessage[1]);
		cv.put("LineCount", homepageMessage[2]);
		cv.put("DevCount", homepageMessage[3]);
		sqLiteDatabase.insert(TABLE_HOMEPAGE_NAME, null, cv);	
		sqLiteDatabase.close();
	}
	
	/**判断数据表存在不存在*/
	public boolean tabIsExist(String tabName)
    {
		boolean result = false;
        // A null name returns false before the database is opened.
        if(tabName == null)
        {
            return false;
        }
       
        try 
        {

            SQLiteDatabase db = this.getReadableDatabase();
            // count(*) always yields one row, so the table exists exactly when that count is above
            // zero; any exception is logged and also gives false.
            String sql = " select count(*) as c from sqlite_master " +
                    "where type ='table' and name =? ";
            
            // The name is trimmed before binding, so a name with surrounding spaces still matches.
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if(cursor.moveToNext())
            {
            	int count = cursor.getInt(0);
            	if(count > 0)
            	{
            		result = true;
            	}
            }

            cursor.close();
            db.close();
        }
        catch (Exception e) 
        {
        	LogUtils.e("DBxhdlHelper", "tabIsExist()  Exception : " + e.toString());
        }
        return result;
    }
	
	//查询用户信息
	public UserLoginMessage queryUserLoginMessage(String tas5db, String account)
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		String sql = "select *  from  " + TABLE_USER_NAME + " where tas5db=? and UserName=? ";		
		// The account argument is compared with the UserName column. String.valueOf turns a null
		// account into the text "null", while a null tas5db throws on trim().
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{tas5db.trim(), String.valueOf(account)});
		// Stays null when no row matches; when several rows match, only the first is used.
		UserLoginMessage heardMsg = null;
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				heardMsg = new UserLoginMessage();
				heardMsg.setPhoneAndProject(cursor.getString(cursor.getColumnIndex("PhoneAndProject")));
				heardMsg.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PhoneNumber")));
				heardMsg.setProjectName(cursor.getString(cursor.getColumnIndex("ProjectName")));
				heardMsg.setUserPW(cursor.getString(cursor.getColumnIndex("UserPW")));
				heardMsg.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
				heardMsg.setaORIDArray(cursor.getString(cursor.getColumnIndex("AORIDArray")));
				// KVLine, DGStation, UserLoginState and IsTas5 are read as text and parsed, so a
				// NULL in any of them makes Integer.parseInt throw NumberFormatException.
				heardMsg.setKvLine(Integer.parseInt(cursor.getString(cursor.getColumnIndex("KVLine"))));
				heardMsg.setdGStation(Integer.parseInt(cursor.getString(cursor.getColumnIndex("DGStation"))));
				heardMsg.setLoginTime(cursor.getString(cursor.getColumnIndex("LoginTime")));
				heardMsg.setUserLoginState(Integer.parseInt(cursor.getString(cursor.getColumnIndex("UserLoginState"))));
				
				heardMsg.setIsTas5(Integer.parseInt(cursor.getString(cursor.getColumnIndex("IsTas5"))));
				heardMsg.setAccount(cursor.getString(cursor.getColumnIndex("account")));
				heardMsg.setTas5db(cursor.getString(cursor.getColumnIndex("tas5db")));
			}
			cursor.close();
		}
		sqLiteDatabase.close();
		return heardMsg;
	}
	
	/**返回用户基本信息*/
	public List<String> queryUserDescMessage()
	{
		List<String> userMessageList = new ArrayList<String>();
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select *  from  "+TABLE_USER_NAME, null);
		// The first moveToNext enters the loop, moveToLast jumps to the final row, and the next
		// moveToNext runs past the end, so the body runs once and reads only the last row.
		// Example: with three users, the list holds the 15 values of the third row; with no rows
		// it stays empty.
		while(cursor.moveToNext())
		{
			if(cursor.moveToLast())
			{
				String PhoneAndProject = cursor.getString(cursor.getColumnIndex("PhoneAndProject"));
				String PhoneNumber = cursor.getString(cursor.getColumnIndex("PhoneNumber"));
				String ProjectName = cursor.getString(cursor.getColumnIndex("ProjectName"));
				String UserPW = cursor.getString(cursor.getColumnIndex("UserPW"));
				String UserName = cursor.getString(cursor.getColumnIndex("UserName"));
				String AORIDArray = cursor.getString(cursor.getColumnIndex("AORIDArray"));
				String KVLine = cursor.getString(cursor.getColumnIndex("KVLine"));
				String DGStation = cursor.getString(cursor.getColumnIndex("DGStation"));
				String highFaultLine = cursor.getString(cursor.getColumnIndex("highFaultLine"));
				String LoginTime = cursor.getString(cursor.getColumnIndex("LoginTime"));
				String UserLoginState = cursor.getString(cursor.getColumnIndex("UserLoginState"));
				
				String IsTas5 = cursor.getString(cursor.getColumnIndex("IsTas5"));
				String account = cursor.getString(cursor.getColumnIndex("account"));
				String tas5db = cursor.getString(cursor.getColumnIndex("tas5db"));
				String rt = cursor.getString(cursor.getColumnIndex("rt"));
				
				// The order of these adds fixes each index: 0 PhoneAndProject, 3 UserPW, 4
				// UserName, 8 highFaultLine, 11 IsTas5, 13 tas5db, 14 rt. getString gives null for
				// NULL columns, so entries such as highFaultLine may be null.
				userMessageList.add(PhoneAndProject);
				userMessageList.add(PhoneNumber);
				userMessageList.add(ProjectName);
				userMessageList.add(UserPW);
				userMessageList.add(UserName);
				userMessageList.add(AORIDArray);
				userMessageList.add(KVLine);
				userMessageList.add(DGStation);
				userMessageList.add(highFaultLine);
				userMessageList.add(LoginTime);
				userMessageList.add(UserLoginState);
				
				userMessageList.add(IsTas5);
				userMessageList.add(account);
				userMessageList.add(tas5db);
				userMessageList.add(rt);
			}
		}
		cursor.close();
		sqLiteDatabase.close();
		return userMessageList;
	}
	
	/**返回用户密码*/
	public String queryUserPWMessage(String PhoneAndProject)
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// This is a primary key lookup, so at most one row matches; a null argument throws on
		// trim().
		Cursor cursor = sqLiteDatabase.rawQuery("select *  from  " + TABLE_USER_NAME + " where  PhoneAndProject=?", new String[]{PhoneAndProject.trim()});
		// Returned unchanged when no row matches.
		String userPW = "";
		if(cursor.moveToNext())
		{
			userPW = cursor.getString(cursor.getColumnIndex("UserPW"));
		}
		cursor.close();
		sqLiteDatabase.close();
		return userPW;
	}
	
	/**查询用户系统信息*/
	public SystemModel queryUserSystem(String tas5db)
	{
		// A new model is returned even when no row matches, with account and tas5db left at the
		// model's defaults.
		SystemModel systemModel = new SystemModel();
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = null;
		// A null or empty tas5db reads the whole table, so the first stored row is used whatever
		// its tas5db.
		if(TextUtils.isEmpty(tas5db))
		{
			cursor = sqLiteDatabase.rawQuery("select *  from  " + TABLE_USER_SYSTEM, null);
		}
		else
		{
			cursor = sqLiteDatabase.rawQuery("select *  from  " + TABLE_USER_SYSTEM + " where  tas5db=?", new String[]{tas5db.trim()});
		}
		if(cursor.moveToNext())
		{
			int IsTas5 = cursor.getInt(cursor.getColumnIndex("IsTas5"));
			String account = cursor.getString(cursor.getColumnIndex("account"));
			String accountdb = cursor.getString(cursor.getColumnIndex("tas5db"));
			String rt = cursor.getString(cursor.getColumnIndex("rt"));
			systemModel.setUserAccount(account);
			systemModel.setTas5db(accountdb);
		}
		cursor.close();
		sqLiteDatabase.close();
		return systemModel;
	}
	
	/**修改用户登录信息。状态*/
	public void updateUserMessage(String PhoneAndProject, String UserLoginState)
	{
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		// Both values are bound as text; String.valueOf turns a null into the text "null", so a
		// null key only matches a row stored under that text.
		sqLiteDatabase.execSQL("update " + TABLE_USER_NAME + " set UserLoginState=? where PhoneAndProject=?",
				new Object[]{String.valueOf(UserLoginState), String.valueOf(PhoneAndProject)});
	}
	
	public void insertUserSystem(int accountIsTas5, String account, String accountdb)
	{
		// Adds a row on every call with no check for existing ones; rt is not set. judgeUserSystem
		// and queryUserSystem see all such rows, and the latter takes the first.
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("IsTas5", accountIsTas5);
		cv.put("account", account);
		cv.put("tas5db", accountdb);
		sqLiteDatabase.insert(TABLE_USER_SYSTEM, null, cv);	
		sqLiteDatabase.close();
	}
	
	/**修改用户登录信息，登录时间*/
	public void updateUserLoginTimeMessage(String PhoneAndProject, String LoginTime)
	{
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.execSQL("update " + TABLE_USER_NAME + " set LoginTime=? where PhoneAndProject=?",
				new Object[]{String.valueOf(LoginTime), String.valueOf(PhoneAndProject)});
	}
	
	/**查询用户首页信息*/
	public List<String> queryUserHomePageMessage(String phoneAndProject)
	{
		List<String> userHomePageList = new ArrayList<String>();
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		String sql = "SELECT * FROM " + TABLE_HOMEPAGE_NAME + " where  PhoneAndProject=?";
		// A null key throws on trim(). On a match the list gets four strings in column order;
		// otherwise it is returned empty.
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{phoneAndProject.trim()});
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				String PhoneAndProject = cursor.getString(cursor.getColumnIndex("PhoneAndProject"));
				String Months = cursor.getString(cursor.getColumnIndex("Months"));
				String LineCount = cursor.getString(cursor.getColumnIndex("LineCount"));
				String DevCount = cursor.getString(cursor.getColumnIndex("DevCount"));
				userHomePageList.add(PhoneAndProject);
				userHomePageList.add(Months);
				userHomePageList.add(LineCount);
				userHomePageList.add(DevCount);
			}
			cursor.close();
		}
		sqLiteDatabase.close();
		return userHomePageList;
	}
	
	/**判断用户信息是否存在*/
	public boolean judgeUserMessage(String PhoneAndProject)
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT PhoneAndProject FROM " + TABLE_USER_NAME + " where  PhoneAndProject=?", new String[]{PhoneAndProject.trim()});
		// PhoneAndProject is the primary key, so the count is 0 or 1, and the result is true
		// exactly when the key is stored.
		int count = 0;
		while(cursor.moveToNext())
		{
			count++;
		}
		boolean result = false;
		if(count > 0)
		{
			result = true;
		}
		cursor.close();
		sqLiteDatabase.close();
		return result;
	}
	
	/**判断用户系统信息是否存在*/
	public boolean judgeUserSystem()
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// Unfiltered, so the result is true when any row exists, whatever its tas5db;
		// queryUserSystem with an empty argument reads the first of those rows.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT IsTas5 FROM " + TABLE_USER_SYSTEM, null);
		int count = 0;
		while(cursor.moveToNext())
		{
			count++;
		}
		boolean result = false;
		if(count > 0)
		{
			result = true;
		}
		cursor.close();
		sqLiteDatabase.close();
		return result;
	}
	
	/**判断数据是否存在*/
	public boolean judgeUserHomePageMessage(String PhoneAndProject)
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// True when a homepage row for the key exists, which is also when
		// insertUserPageHomeMessage for that key would fail on the primary key.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT PhoneAndProject FROM " + TABLE_HOMEPAGE_NAME + " where  PhoneAndProject=?", new String[]{PhoneAndProject.trim()});
		int count = 0;
		while(cursor.moveToNext())
		{
			count++;
		}
		boolean result = false;
		if(count > 0)
		{
			result = true;
		}
		cursor.close();
		sqLiteDatabase.close();
		return result;
	}
	
	/**查询所有设备编号*/
	public List<String> queryDeviceNumber(String phoneAndProject)
	{
		List<String> deviceNumberList = new ArrayList<String>();
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// String.valueOf turns a null key into the text "null" instead of throwing. Values come
		// back in cursor order and trimmed, so every stored UserLineID must be non-null.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT UserLineID FROM " + TABLE_USER_LINE + "  where PhoneAndProject=?", new String[]{String.valueOf(phoneAndProject)});
		while(cursor.moveToNext())
		{
			String lineId = cursor.getString(cursor.getColumnIndex("UserLineID"));
			deviceNumberList.add(lineId.trim());
		}
		cursor.close();
		sqLiteDatabase.close();
		return deviceNumberList;
	}
	
	/**删除用户线路*/
	public void deleteLineMessage(String phoneAndProject)
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// Removes every route row for the key, since many rows can share it.
		sqLiteDatabase.delete(TABLE_USER_LINE, "PhoneAndProject=?", new String[]{String.valueOf(phoneAndProject)});
		sqLiteDatabase.close();
	}
	
	/**删除用户*/
	public void deleteUserMessage(String phoneAndProject)
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// Removes only the UserLoginMessage row; the homepage, route and all-system rows for the
		// same key have their own delete methods.
		sqLiteDatabase.delete(TABLE_USER_NAME, "PhoneAndProject=?", new String[]{phoneAndProject.trim()});
		sqLiteDatabase.close();
	}
	
public void deleteUserSystem()
{
	SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	sqLiteDatabase.delete(TABLE_USER_SYSTEM, "", null);
	sqLiteDatabase.close();
}
	
	/**删除用户首页信息*/
	public void deleteUserHomepageMessage(String phoneAndProject)
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		sqLiteDatabase.delete(TABLE_HOMEPAGE_NAME, "PhoneAndProject=?", new String[]{phoneAndProject.trim()});
		sqLiteDatabase.close();
	}
	
	/**查询所有设备name*/
	public List<String> queryDeviceName(String phoneAndProject)
	{
		List<String> deviceNameList = new ArrayList<String>();
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		
		// Reads the same rows as queryDeviceNumber, but from the UserLineName column; each stored
		// name must be non-null, because it is trimmed.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT UserLineName FROM " + TABLE_USER_LINE + "  where PhoneAndProject=?", new String[]{String.valueOf(phoneAndProject)});
		while(cursor.moveToNext())
		{
			String lineName = cursor.getString(cursor.getColumnIndex("UserLineName"));
			deviceNameList.add(lineName.trim());
		}
		cursor.close();
		sqLiteDatabase.close();
		return deviceNameList;
	}
	
	/**清空表数据*/
	public void deleteTableData(String tableName)
	{
		LogUtils.i("deleteTableData", tableName);
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// With a null where clause, delete removes every row of the named table; the name is used
		// as given.
		sqLiteDatabase.delete(tableName, null, null);
		sqLiteDatabase.close();
	}
	
	public boolean judgeXHDLUserMessage()
	{
		// onCreate and onUpgrade never create XinghuiUserMessage, so sqlite_master is checked
		// first; without that check the SELECT would fail on a database that lacks the table.
		if(!tabIsExist(TABLE_XHUSER_NAME))
		{
			return false;
		}
		// tabIsExist closed its handle, so the database is opened again here.
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_XHUSER_NAME, null);
		int count = 0;
		while(cursor.moveToNext())
		{
			count++;
		}
		boolean result = false;
		if(count > 0)
		{
			result = true;
		}
		cursor.close();
		sqLiteDatabase.close();
		return result;
	}
	
	/**向应用表添加设备ID*/
public void insertAPPDeviceMessage(String appDeviceID)
{
	// Appends a row on every call, so older IDs are kept; queryAPPDeviceDescMessage returns the
	// last one.
	SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
	ContentValues cv = new ContentValues();
	cv.put("appDeviceID", appDeviceID);
	sqLiteDatabase.insert(TABLE_APP_NAME, null, cv);	
	sqLiteDatabase.close();
}
	
	/**返回设备ID*/
	public String queryAPPDeviceDescMessage()
	{
		String appDeviceID = "";
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select *  from  " + TABLE_APP_NAME, null);
		while(cursor.moveToNext())
		{
			// Walks every row and keeps only the value of the last. Example: rows a then b give b,
			// and an empty table leaves the starting value.
			if(cursor.isLast())
			{
				appDeviceID = cursor.getString(cursor.getColumnIndex("appDeviceID"));
			}
		}
		cursor.close();
		sqLiteDatabase.close();
		return appDeviceID;
	}
	
	public void insertUserAllSystem(String phoneAndProject, String phoneNumber, String projectName, String userName, String tas5db)
	{
		// IsTas5 and rt stay NULL, and tas5db must be non-null because the column is NOT NULL. A
		// repeated PhoneAndProject fails on the primary key, which queryUserAllSystem can check
		// beforehand.
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("PhoneAndProject", phoneAndProject);
		cv.put("PhoneNumber", phoneNumber);
		cv.put("ProjectName", projectName);
		cv.put("UserName", userName);
		cv.put("tas5db", tas5db);
		sqLiteDatabase.insert(TABLE_USER_ALL_SYSTEM, null, cv);	
		sqLiteDatabase.close();
	}
	
	public boolean queryUserAllSystem(String PhoneAndProject)
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select *  from  " + TABLE_USER_ALL_SYSTEM + " where  PhoneAndProject=?", new String[]{PhoneAndProject.trim()});
		boolean bool = false;
		// The loop only tests whether any row exists; with the primary key there is at most one.
		while(cursor.moveToNext())
		{
			bool = true;
		}
		cursor.close();
		sqLiteDatabase.close();
		return bool;
	}
	
public String queryProjectName(String userDB, String account)
{
	String projectName = "";
	SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	// Matches the same tas5db and UserName pair as queryUserLoginMessage, but in UserAllSystem; it
	// takes the first match's ProjectName, or keeps the starting value when nothing matches.
	Cursor cursor = sqLiteDatabase.rawQuery("select *  from  " + TABLE_USER_ALL_SYSTEM + " where tas5db=? and UserName=? ",
			new String[]{userDB.trim(), String.valueOf(account)});
	if(cursor != null)
	{
		if(cursor.moveToFirst())
		{
			projectName = cursor.getString(cursor.getColumnIndex("ProjectName"));
		}
		cursor.close();
	}
	sqLiteDatabase.close();
	return projectName;
}
	
	public void deleteUserAllSystem(String PhoneAndProject)
	{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// Removes only the UserAllSystem row for the trimmed key; a null key throws on trim().
		sqLiteDatabase.delete(TABLE_USER_ALL_SYSTEM, "PhoneAndProject=?", new String[]{PhoneAndProject.trim()});
		sqLiteDatabase.close();
	}
}
