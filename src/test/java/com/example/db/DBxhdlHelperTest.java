package com.example.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.model.SystemModel;
import com.example.xhdlsm.AppTestBase;
import com.example.xhdlsm.model.UserLoginMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DBxhdlHelperTest extends AppTestBase {

	private static final String DB_NAME = "XHDLDATA.db";
	/** UserLoginMessage as it was before version 14 added IsTas5, account, tas5db and rt. */
	private static final String OLD_USERS = "CREATE TABLE UserLoginMessage(PhoneAndProject VARCHAR(50) PRIMARY KEY, "
			+ "PhoneNumber VARCHAR(11) NOT NULL, ProjectName VARCHAR(40) NOT NULL, UserPW VARCHAR(20) NOT NULL, "
			+ "UserName VARCHAR(50) NOT NULL, AORIDArray VARCHAR(500), KVLine int, DGStation int, highFaultLine int, "
			+ "LoginTime VARCHAR(30), UserLoginState int)";

	@Test
	public void storeKeepsUsersSystemsFestivalDeviceIdHomepageAndLines() {
		// Two logins on one phone number in different systems give two rows keyed by phone number
		// plus project name.
		saveLogin(SYSTEM1, ACCOUNT1, DB1, null);
		saveLogin(SYSTEM2, ACCOUNT2, DB2, null);
		DBxhdlHelper db = new DBxhdlHelper(app);
		// the last stored user is the one the launcher and push routing take as signed in
		List<String> last = db.queryUserDescMessage();
		// The row comes back as strings in column order: index 0-4 are key, phone, project,
		// password and account, and index 12-13 are account and tas5db.
		assertEquals(Arrays.asList(PHONE + SYSTEM2, PHONE, SYSTEM2, PASSWORD, ACCOUNT2), last.subList(0, 5));
		assertEquals(Arrays.asList(ACCOUNT2, DB2), last.subList(12, 14));
		UserLoginMessage hz = db.queryUserLoginMessage(DB1, ACCOUNT1);
		assertEquals(PHONE + SYSTEM1, hz.getPhoneAndProject());
		assertEquals(DB1, hz.getTas5db());
		// A lookup needs both tas5db and account to match; DB1 with ACCOUNT2 matches no row and
		// yields null.
		assertNull(db.queryUserLoginMessage(DB1, ACCOUNT2));
		assertEquals(PASSWORD, db.queryUserPWMessage(PHONE + SYSTEM1));
		db.deleteUserMessage(PHONE + SYSTEM1);
		assertFalse(db.judgeUserMessage(PHONE + SYSTEM1));
		// A missing key yields an empty password string, not null.
		assertEquals("", db.queryUserPWMessage(PHONE + SYSTEM1));

		db.deleteUserSystem();
		assertFalse(db.judgeUserSystem());
		db.insertUserSystem(1, ACCOUNT2, DB2);
		// After the delete leaves no system row, the one inserted row is what an empty argument
		// returns.
		SystemModel current = db.queryUserSystem("");
		assertEquals(ACCOUNT2 + "/" + DB2, current.getUserAccount() + "/" + current.getTas5db());
		// With a different database name the call still returns a model, but its tas5db is null.
		assertNull(db.queryUserSystem(DB1).getTas5db());

		assertEquals(SYSTEM2, db.queryProjectName(DB2, ACCOUNT2));
		// An unknown database and account pair gives an empty project name.
		assertEquals("", db.queryProjectName("tas5_wz", "lisi"));
		db.deleteUserAllSystem(PHONE + SYSTEM2);
		assertFalse(db.queryUserAllSystem(PHONE + SYSTEM2));
		// Deleting by one key leaves the other key's systems in place.
		assertTrue(db.queryUserAllSystem(PHONE + SYSTEM1));

		assertEquals("", db.getFestivalMessage());
		// Two updates leave one row holding the latest url, so festival is overwritten rather than
		// appended to.
		db.updataFestivalMessage("festival/spring.png");
		db.updataFestivalMessage("festival/dragon.png");
		assertEquals("festival/dragon.png", db.getFestivalMessage());
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "festival"));

		assertTrue(db.tabIsExist("appMessage"));
		// The appMessage table exists while judgeXHDLUserMessage still reports false, and no
		// device id is stored yet.
		assertFalse(db.judgeXHDLUserMessage());
		assertEquals("", db.queryAPPDeviceDescMessage());
		db.insertAPPDeviceMessage("dev-0001");
		assertEquals("dev-0001", db.queryAPPDeviceDescMessage());

		db.insertUserPageHomeMessage(new String[]{PHONE + SYSTEM1, "2024-05", "12", "30"});
		// The four values come back in the order they were stored.
		assertEquals(Arrays.asList(PHONE + SYSTEM1, "2024-05", "12", "30"), db.queryUserHomePageMessage(PHONE + SYSTEM1));
		db.deleteUserHomepageMessage(PHONE + SYSTEM1);
		assertFalse(db.judgeUserHomePageMessage(PHONE + SYSTEM1));

		// the app has no insert for lines; they are written as a line sync would
		db.getWritableDatabase().execSQL("INSERT INTO UserLine(PhoneAndProject, UserLineID, UserLineName) VALUES (?, ?, ?)",
				new Object[]{PHONE + SYSTEM1, "L-01 ", "10kV城东线 "});
		// Values are stored with trailing spaces and read back trimmed.
		assertEquals(Arrays.asList("L-01"), db.queryDeviceNumber(PHONE + SYSTEM1));
		assertEquals(Arrays.asList("10kV城东线"), db.queryDeviceName(PHONE + SYSTEM1));
		db.deleteLineMessage(PHONE + SYSTEM1);
		assertTrue(db.queryDeviceNumber(PHONE + SYSTEM1).isEmpty());
	}

	/**
	 * Deletes the file and recreates it at the given version, running only the given statements.
	 * DBxhdlHelper then finds an older version and upgrades it. onUpgrade stays empty because the
	 * file is always new here. Closing releases the file before the helper under test opens it.
	 */
	private void oldDatabase(int version, String... sql) {
		app.deleteDatabase(DB_NAME);
		SQLiteOpenHelper old = new SQLiteOpenHelper(app, DB_NAME, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String s : sql) {
					db.execSQL(s);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		old.getWritableDatabase();
		old.close();
	}

	@Test
	public void upgradeFromVersion13KeepsSavedPasswordsAndStoresSystemLogins() {
		// At version 13 UserSystemData already has its columns, while UserLoginMessage lacks the
		// ones version 14 adds.
		oldDatabase(13, OLD_USERS, "CREATE TABLE UserSystemData(id INTEGER PRIMARY KEY, IsTas5 INTEGER, account varchar(50), "
				+ "tas5db varchar(50), rt varchar(30))");
		// The row is written through a raw handle so it exists before the upgrade; its eleven
		// values match the eleven OLD_USERS columns.
		try (SQLiteDatabase old = app.openOrCreateDatabase(DB_NAME, 0, null)) {
			old.execSQL("INSERT INTO UserLoginMessage VALUES (?, ?, ?, ?, ?, '', 0, 0, 0, '1', 1)",
					new Object[]{PHONE + SYSTEM1, PHONE, SYSTEM1, PASSWORD, ACCOUNT1});
		}
		DBxhdlHelper db = new DBxhdlHelper(app);
		// Reading the old password back shows the upgrade kept existing rows.
		assertEquals(PASSWORD, db.queryUserPWMessage(PHONE + SYSTEM1));
		saveLogin(SYSTEM2, ACCOUNT2, DB2, null);
		assertEquals(PHONE + SYSTEM2, db.queryUserLoginMessage(DB2, ACCOUNT2).getPhoneAndProject());
		assertEquals(SYSTEM2, db.queryProjectName(DB2, ACCOUNT2));
	}

	/** Each older version runs its own step and then every later one, up to version 14's columns and table. */
	@Test
	public void olderUpgradeStepsAddTheirTablesAndColumns() {
		// Each row is {version, table.column names expected, optional CREATE for UserSystemData as
		// that version had it}; only versions 11 and 12 start with UserSystemData.
		Object[][] steps = {{12, "UserSystemData.tas5db", "CREATE TABLE UserSystemData(id INTEGER PRIMARY KEY, IsTas5 INTEGER, account varchar(50))"},
				{11, "UserSystemData.account", "CREATE TABLE UserSystemData(id INTEGER PRIMARY KEY, IsTas5 INTEGER)"},
				{10, "UserSystemData.tas5db"}, {9, "festival.url UserSystemData.tas5db"},
				{8, "UserHomepageMessage.Months userSign.signTime UserLine.UserLineID UserSystemData.tas5db"},
				{7, "userSign.signTime appMessage.appDeviceID UserSystemData.tas5db"}, {6, "appMessage.appDeviceID"},
				{5, "UserLoginMessage.PromptState"}, {4, "UserLoginMessage.PromptState UserLine.UserLineName"},
				{3, "UserLine.UserLineName"}};
		for (Object[] step : steps) {
			oldDatabase((Integer) step[0], step.length > 2 ? new String[]{OLD_USERS, (String) step[2]} : new String[]{OLD_USERS});
			SQLiteDatabase db = new DBxhdlHelper(app).getWritableDatabase();
			// Appends the columns every upgrade path must end with; e.g. from version 3 it checks
			// UserLine.UserLineName plus UserLoginMessage.tas5db, UserLoginMessage.rt,
			// UserAllSystem.tas5db and UserSystemData.rt.
			for (String expected : (step[1] + " UserLoginMessage.tas5db UserLoginMessage.rt UserAllSystem.tas5db UserSystemData.rt").split(" ")) {
				String[] tableColumn = expected.split("\\.");
				assertTrue("from version " + step[0] + ": " + expected, columns(db, tableColumn[0]).contains(tableColumn[1]));
			}
			// Closed before the next iteration deletes and recreates the file.
			db.close();
		}
	}

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> names = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(1));
			}
		}
		return names;
	}
}
