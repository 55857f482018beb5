package com.elretor.healthapps.bpreportfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

/**
 * Wraps the single readings table. open() must be called before any query, and close() when done.
 */
public class BpReadingsDbAdapter {
 public static final String KEY_CREATED_DATE = "created_date";

 public static final String KEY_ROWID = "_id";
 public static final String KEY_SYSTOLIC = "systolic";
 public static final String KEY_DIASTOLIC = "diastolic";
 public static final String KEY_HEART_RATE = "heart_rate";
 protected static final int EDIT_READING = 0;

 private static final String TAG = "BpReadingsDbAdapter";
 private DatabaseHelper mDbHelper;
 private SQLiteDatabase mDb;

 /**
  * Database creation sql statement
  */
 //BE CAREFUL WHILE EDITING!!! CHANGE DATABASE_VERSION AS WELL
 private static final String DATABASE_CREATE =
    "create table bpreadingsfree (_id integer primary key autoincrement, "
    + "created_date date, systolic NUMBER(3),diastolic NUMBER(3), heart_rate NUMBER(3));";
 /**
  * onCreate runs only when the database file is new, and onUpgrade does nothing. Raising
  * DATABASE_VERSION therefore leaves an existing table as it is.
  */
 private static final String DATABASE_NAME = "healthrecords";
 private static final String DATABASE_TABLE = "bpreadingsfree";
 private static final int DATABASE_VERSION = 1;

 private final Context mCtx;

 private static class DatabaseHelper extends SQLiteOpenHelper {

  DatabaseHelper(Context context) {
   super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
   Log.w(TAG, " Begin - onCreate()");
   db.execSQL(DATABASE_CREATE);
   Log.w(TAG, " End - onCreate()");

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   return;
  }
 }

 /**
  * Constructor - takes the context to allow the database to be
  * opened/created
  *
  * @param ctx the Context within which to work
  */
 public BpReadingsDbAdapter(Context ctx) {
  this.mCtx = ctx;
 }

 /**
  * Open the BP Readings database. If it cannot be opened, try to create a
  * new instance of the database. If it cannot be created, throw an exception to
  * signal the failure
  *
  * @return this (self reference, allowing this to be chained in an
  *    initialization call)
  * @throws SQLException if the database could be neither opened or created
  */
 public BpReadingsDbAdapter open() throws SQLException {
  mDbHelper = new DatabaseHelper(mCtx);
  // On first use this creates the file and runs onCreate.
  mDb = mDbHelper.getWritableDatabase();
  return this;
 }

 public void close() {
  mDbHelper.close();
 }


 /**
  * Create a new BP Reading record using the parameters.  If the reading is
  * successfully created return the new rowId for that reading, otherwise return
  * a -1 to indicate failure.
  *
  * @param aDate the date of the reading
  * @param aSystolic the systolic value
  * @param aDiastolic the diastolic value
  * @param aHeartRate the heart rate
  * @return rowId or -1 if failed
  */
 public long createBpReading(String aDate, int aSystolic, int aDiastolic, int aHeartRate) {
  ContentValues initialValues = new ContentValues();
  initialValues.put(KEY_SYSTOLIC, aSystolic);
  initialValues.put(KEY_DIASTOLIC, aDiastolic);
  initialValues.put(KEY_CREATED_DATE, aDate);
  initialValues.put(KEY_HEART_RATE, aHeartRate);
  return mDb.insert(DATABASE_TABLE, null, initialValues);
 }

    public long countRecords(){
        // Counts every row in the table; the save limit in BpReadingsActivity depends on it.
        return DatabaseUtils.queryNumEntries(mDb, DATABASE_TABLE);

    }
 /**
  * Delete the BP reading with the given rowId
  *
  * @param rowId id of reading to delete
  * @return true if deleted, false otherwise
  */
 public boolean deleteBpReading(long rowId) {

  // rowId is a long, so only digits are joined into the where clause.
  return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
 }

 /**
  * Return a Cursor over the list of all BP Readings in the database
  *
  * @return Cursor over all BP Readings
  */
 public Cursor fetchAllReadings() {

  return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CREATED_DATE
   , KEY_SYSTOLIC, KEY_DIASTOLIC, KEY_HEART_RATE}, null, null, null, null, KEY_CREATED_DATE + " DESC");
 }
 
 /**
  * Either bound may be null, and with both null every row is returned. Bounds are inclusive and
  * compared as text in the stored yyyy-MM-dd HH:mm:ss form. getYear() counts from 1900 and
  * getMonth() from zero, hence +1900 and +1.
  */
 public Cursor fetchAllReadingsInARange(Date from, Date till){
   String sFrom = null;
   StringBuilder sBuilder = null;
   if(from != null) {
	   sFrom = new StringBuilder().append(Integer.toString(from.getYear()+1900)).append("-").append(String.format("%02d", from.getMonth()+1))
	   .append("-").append(String.format("%02d", from.getDate()))
	   .append(" ").append(String.format("%02d", from.getHours())).append(":").append(String.format("%02d", from.getMinutes())).append(":").append(String.format("%02d", from.getSeconds())).toString();
	   sBuilder = new StringBuilder();
	   sBuilder.append(KEY_CREATED_DATE + " >= " +"'" + sFrom + "'");
   }
   if(till != null){
	   String sTill = new StringBuilder().append(Integer.toString(till.getYear()+1900)).append("-").append(String.format("%02d", till.getMonth()+1))
	   .append("-").append(String.format("%02d", till.getDate()))
	   .append(" ").append(String.format("%02d", till.getHours())).append(":").append(String.format("%02d", till.getMinutes())).append(":").append(String.format("%02d", till.getSeconds())).toString();
	   // Created here when only till is given. AND is added only when both bounds are present.
	   if(sBuilder == null){
		   sBuilder = new StringBuilder();
	   }
	   if(sFrom != null){
		   sBuilder.append(" AND ");	   
	   }
	   sBuilder.append(KEY_CREATED_DATE + " <= " + "'" + sTill + "'");
   }
   return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CREATED_DATE
		    , KEY_SYSTOLIC, KEY_DIASTOLIC, KEY_HEART_RATE}, sBuilder == null? null:sBuilder.toString(), null, null, null, KEY_CREATED_DATE + " DESC");
 
 }

    public Cursor fetchTopNReadings(int number) {
        // Newest first. number is an int, so the LIMIT text can hold only digits.
        String sqlString = "select _id,created_date,systolic,diastolic,heart_rate from bpreadingsfree ORDER BY created_date DESC LIMIT " + number;
     return mDb.rawQuery(sqlString,null);
    }

 /**
  * Return a Cursor positioned at the reading that matches the given rowId
  *
  * @param rowId id of reading to retrieve
  * @return Cursor positioned to matching reading, if found
  * @throws SQLException if reading could not be found/retrieved
  */
 public Cursor fetchReading(long rowId) throws SQLException {

  Cursor mCursor =
   mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_CREATED_DATE
     , KEY_SYSTOLIC, KEY_DIASTOLIC, KEY_HEART_RATE}, KEY_ROWID + "=" + rowId, null,
     null, null, null, null);
  if (mCursor != null) {
   // With no match the cursor is empty and moveToFirst returns false.
   mCursor.moveToFirst();
  }
  return mCursor;

 }

 /**
  * Update the BP Reading using the details provided. The reading to be updated is
  * specified using the rowId, and it is altered to use the values passed in
  *
  * @param rowId id of reading to update
  * @param aCreatedDate date to set the reading to
  * @param aSystolic systolic value to set
  * @param aDiastolic diastolic value to set
  * @param aHeartRate heart rate to set
  * @return true if the reading was successfully updated, false otherwise
  */
 public boolean updateBpReading(long rowId, String aCreatedDate, int aSystolic, int aDiastolic, int aHeartRate) {
  ContentValues args = new ContentValues();
  args.put(KEY_CREATED_DATE, aCreatedDate);
  args.put(KEY_SYSTOLIC, aSystolic);
  args.put(KEY_HEART_RATE, aHeartRate);
  args.put(KEY_DIASTOLIC, aDiastolic);
  // True when at least one row changed; an unknown rowId gives false.
  return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
 }
}
