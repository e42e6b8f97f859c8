/*
 * Defines the app's local SQLite schema of three tables (event, attendence and marks) and exposes
 * their table and column names as public constants for query code. SQLiteOpenHelper calls onCreate
 * once, when the database file is first made, and that runs the three CREATE statements. It calls
 * onUpgrade when DATABASE_VERSION is higher than the stored version, and that drops all three
 * tables and rebuilds them empty. openDataBase is a separate path: it opens an existing file
 * straight from a configured directory, outside the helper's create and upgrade callbacks.
 */
package com.dordazo.calenderModule.utill;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dordazo.common.utils.Constants;

import java.io.File;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Table names, also used by onUpgrade for its drops, so a rename changes which table all later
     * code reads and writes.
     */
    public static final String TABLE_EVENT = "event";
    public static final String TABLE_ATTENDENCE = "attendence";
    public static final String TABLE_EXAM_MARKS = "marks";
    /**
     * Column of the marks table only, stored as take_marks_user_id.
     */
    public static final String ID = "take_marks_user_id";
    /**
     * Directory prefix for openDataBase. DATABASE_NAME is appended with no separator, so this
     * string must end with its own.
     */
    private static String DB_PATH = Constants.DB_PATH;
    /**
     * File name used both by the helper, which resolves it in the app's default database location,
     * and by openDataBase.
     */
    private static final String DATABASE_NAME = "mycc.db";
    /**
     * _id is the autoincrement integer key in all three tables. Every other column is declared
     * text, so numbers and flags are stored and compared as strings.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SCHDUAL_ID = "schdual_id";
    public static final String COLUMN_SCHEDUAL_TYPE = "schdual_type";
    public static final String COLUMN_ADDEVENT_ID = "addevent_id";
    public static final String COLUMN_ADDEVENT_TITAL = "addevent_tital";
    public static final String COLUMN_ADDEVENT_DESCRIPTION = "addevent_description";
    /**
     * Several stored names differ in spelling from their constant names, as with
     * addevenet_class_id, so queries should go through the constants.
     */
    public static final String COLUMN_ADDEVENT_CLASS_ID = "addevenet_class_id";
    public static final String COLUMN_ADDEVENT_CLASS_NAME = "addevent_class_name";
    public static final String COLUMN_ADDEVENT_AUDIENCE_ID = "addevent_audience_id";
    public static final String COLUMN_ADDEVENT_DATE_ID = "addevent_date_id";
    public static final String COLUMN_ADDEVENT_STARTDATE_ID = "addevent_startdate_id";
    public static final String COLUMN_ADDEVENT_ENDDATE_ID = "addevent_enddate_id";
    public static final String COLUMN_ADDEVENT_LOCATION_LATITUTE = "addevent_location_latitute";
    public static final String COLUMN_ADDEVENT_LOCATION_LONGITUTE = "addevent_location_longitute";
    public static final String COLUMN_ADDEVENT_NOTIFICATION_ID = "addevent_notification_id";
    public static final String COLUMN_ADDEVENT_SMS_ID = "addevenet_sms_id";
    public static final String COLUMN_ADDEVENT_TYPE = "addevenet_type";
    public static final String COLUMN_ADDEVENT_USERID = "addevent_userid";
    public static final String COLUMN_ADDEVENT_ADDRESS = "address";
    public static final String COLUMN_ATTACHMENT = "attechment";
    public static final String COLUMN_ATTACHMENT_TYPE = "att_type";
    public static final String COLUMN_TOTAL_SMS = "total_sms";
    public static final String COLUMN_DELET_ALLATTECHEDMENT = "delete_all_attechedment";
    public static final String COLUMN_DATA = "data";
    /**
     * Stored as column_event_id, a column separate from addevent_id in the same event table.
     */
    public static final String COLUMN_EVENT_ID = "column_event_id";
    public static final String COLUMN_ATTENDENCE_CLASS_ID = "attendence_class_id";
    public static final String COLUMN_ATTENDENCE_USER_ID = "attendence_user_id";
    public static final String COLUMN_ATTENDENCE_TOTAL_SMS = "attendence_totalsms";
    public static final String COLUMN_ATTENDENCE = "attendence";
    public static final String COLUMN_ATTENDENCE_DATE = "attendence_date";
    public static final String COLUMN_ATTENDENCE_SEND_SMS_STUDENT = "attendence_send_sms_student";
    public static final String COLUMN_ATTENDENCE_SEND_SMS_NONAPP_USER = "attendence_send_sms_non";
    public static final String COLUMN_ATTENDENCE_SEND_SMS_PARENT = "attendence_send_sms_parant";
    public static final String COLUMN_ATTENDENCE_TIMESTAMP = "attendence_timestamp";
    public static final String COLUMN_ATTENDENCE_ALL_STATUS = "attendence_all_status";
    /**
     * Stored as attendence_user_id1, which is a separate column from attendence_user_id.
     */
    public static final String COLUMN_ATTENDENCE_ID = "attendence_user_id1";
    public static final String COLUMN_ATTENDENCE_DATA = "att_data";
    public static final String COLUMN_ATTENDENCE_SEND_SMS = "attendence_send_sms";
    public static final String COLUMN_EVENT_CREATOR = "event_creator";
    public static final String COLUMN_EDIT = "edit";
    public static final String COLUMN_SEND_SMS_NON = "addevenet_send_sms_non";
    public static final String COLUMN_SEND_SMS = "addevenet_send_sms";
    public static final String COLUMN_EXAM_MARKS_ID = "exam_marks_id";
    public static final String COLUMN_EXAM_ADD_EDIT = "exam_marks_add_edit";
    public static final String COLUMN_EXAM_MARKS_SEND_SMS_STUDENT = "exam_marks_sms_student";
    public static final String COLUMN_EXAM_MARKS_SEND_SMS_PARENT = "exam_marks_parent";
    public static final String COLUMN_EXAM_MARKS_SEND_SMS_NON = "exam_marks_sms_non";
    public static final String COLUMN_EXAM_MARKS_CREATOR = "take_marks_creator";
    public static final String COLUMN_EXAM_MARKS_TIMESSTAMP_KEY = "take_marks_time_stamp";
    public static final String COLUMN_EXAM_MARKS_SCHEDUL_DATE = "take_marks_schedul_date";
    public static final String COLUMN_EXAM_MARKS_CLASS_ID = "take_marks_class_id";
    public static final String COLUMN_EXAM_MARKS_CLASS_NAME = "take_marks_class_name";
    public static final String COLUMN_EXAM_MARKS_TITLE = "take_marks_title";
    public static final String COLUMN_EXAM_MARKS_DISCRIPTION = "take_marks_discription";
    public static final String COLUMN_EXAM_MARKS_START_TIME = "take_marks_start_time";
    public static final String COLUMN_EXAM_MARKS_DATA = "exam_marks_data";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. That drops the
     * event, attendence and marks tables with all their rows.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * CREATE statement for the marks table, whatever the constant's name says: _id plus 15 text
     * columns in the order listed.
     */
    private static final String TABLE_TEMP_LIST = "create table " + TABLE_EXAM_MARKS + "(" + COLUMN_ID + " integer primary key autoincrement"
            + ", " + COLUMN_EXAM_MARKS_ID + " text"
            + ",  " + COLUMN_EXAM_ADD_EDIT + " text"
            + ",  " + COLUMN_EXAM_MARKS_SEND_SMS_STUDENT + " text"
            + ",  " + COLUMN_EXAM_MARKS_SEND_SMS_PARENT + " text"
            + ",  " + COLUMN_EXAM_MARKS_SEND_SMS_NON + " text"
            + ",  " + COLUMN_EXAM_MARKS_CREATOR + " text"
            + ",  " + COLUMN_EXAM_MARKS_TIMESSTAMP_KEY + " text"
            + ",  " + ID + " text"
            + ",  " + COLUMN_EXAM_MARKS_SCHEDUL_DATE + " text"
            + ",  " + COLUMN_EXAM_MARKS_CLASS_ID + " text"
            + ",  " + COLUMN_EXAM_MARKS_CLASS_NAME + " text"
            + ",  " + COLUMN_EXAM_MARKS_TITLE + " text"
            + ",  " + COLUMN_EXAM_MARKS_DISCRIPTION + " text"
            + ",  " + COLUMN_EXAM_MARKS_START_TIME + " text"
            + ",  " + COLUMN_EXAM_MARKS_DATA + " text "
            + ");";

    /**
     * CREATE statement for the attendence table: _id plus 9 text columns.
     */
    private static final String TABLE_PRODUCTLIST = "create table " + TABLE_ATTENDENCE + "(" + COLUMN_ID + " integer primary key autoincrement"
            + ", " + COLUMN_ATTENDENCE_USER_ID + " text"
            + ",  " + COLUMN_ATTENDENCE_TOTAL_SMS + " text"
            + ",  " + COLUMN_ATTENDENCE_DATA + " text"
            + ",  " + COLUMN_ATTENDENCE_DATE + " text"
            + ",  " + COLUMN_ATTENDENCE_SEND_SMS_STUDENT + " text"
            + ",  " + COLUMN_ATTENDENCE_SEND_SMS_NONAPP_USER + " text"
            + ",  " + COLUMN_ATTENDENCE_SEND_SMS_PARENT + " text"
            + ",  " + COLUMN_ATTENDENCE_TIMESTAMP + " text"
            + ",  " + COLUMN_ATTENDENCE_ID + " text"
            + " " + " );";


    /**
     * CREATE statement for the event table, the widest, with _id plus 28 text columns. None of the
     * three statements uses IF NOT EXISTS, so each works only on a database that lacks the table,
     * as in onCreate or after onUpgrade's drops.
     */
    private static final String TABLE_SHOPLIST = "create table " + TABLE_EVENT + "(" + COLUMN_ID + " integer primary key autoincrement"
            + ", " + COLUMN_ADDEVENT_ID + " text"
            + ", " + COLUMN_ADDEVENT_TITAL + " text"
            + ", " + COLUMN_ADDEVENT_DESCRIPTION + " text"

            + ",  " + COLUMN_ADDEVENT_CLASS_ID + " text"
            + ",  " + COLUMN_ADDEVENT_AUDIENCE_ID + " text"
            + ",  " + COLUMN_ADDEVENT_DATE_ID + " text"
            + ",  " + COLUMN_ADDEVENT_STARTDATE_ID + " text"
            + ",  " + COLUMN_ADDEVENT_ENDDATE_ID + " text"
            + ",  " + COLUMN_ADDEVENT_LOCATION_LATITUTE + " text"
            + ",  " + COLUMN_ADDEVENT_LOCATION_LONGITUTE + " text"
            + ",  " + COLUMN_ADDEVENT_NOTIFICATION_ID + " text"
            + ",  " + COLUMN_ADDEVENT_SMS_ID + " text"
            + ",  " + COLUMN_ADDEVENT_TYPE + " text"
            + ", " + COLUMN_ADDEVENT_ADDRESS + " text"
            + ", " + COLUMN_SCHEDUAL_TYPE + " text"
            + ", " + COLUMN_ATTACHMENT + " text"
            + " ," + COLUMN_ATTACHMENT_TYPE + " text"
            + ", " + COLUMN_ADDEVENT_USERID + " text"
            + ", " + COLUMN_TOTAL_SMS + " text"
            + ", " + COLUMN_DELET_ALLATTECHEDMENT + " text"
            + ", " + COLUMN_DATA + " text"
            + ", " + COLUMN_SCHDUAL_ID + " text"
            + ", " + COLUMN_EVENT_CREATOR + " text"
            + ", " + COLUMN_EDIT + " text"
            + ", " + COLUMN_ADDEVENT_CLASS_NAME + " text"
            + ", " + COLUMN_SEND_SMS + " text"
            + ", " + COLUMN_SEND_SMS_NON + " text"
            + ", " + COLUMN_EVENT_ID + " text"
            + " " + " );";


    public DataBaseHelper(Context context) {
        // A null factory gives default cursors. The file is created or opened only at the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Order does not matter, since the statements declare no foreign keys between the tables.
        database.execSQL(TABLE_SHOPLIST);
        database.execSQL(TABLE_PRODUCTLIST);
        database.execSQL(TABLE_TEMP_LIST);
    }


    /**
     * Returns a read-write handle to DB_PATH followed by mycc.db, or null when no file exists
     * there, so callers must check for null. The caller owns the returned handle and must close
     * it, and each successful call replaces the reference kept in myDataBase.
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        // open the database
        String myPath = DB_PATH + DATABASE_NAME;
        SQLiteDatabase d = null;
        // check the database exist here or not
        File checkdb = new File(myPath);
        // Needed because OPEN_READWRITE without CREATE_IF_NECESSARY does not create a file, and
        // openDatabase fails with an SQLException on a missing path.
        if (checkdb.exists()) {

            // database file exist
            myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            d = myDataBase;
        }
        return d;


    }

    /**
     * Last handle opened by openDataBase, and null until a call finds the file.
     */
    private SQLiteDatabase myDataBase;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(DataBaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the upgrade go through even if one of the tables is absent. onCreate then
        // rebuilds all three with no rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTENDENCE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM_MARKS);
        onCreate(db);

    }

}
