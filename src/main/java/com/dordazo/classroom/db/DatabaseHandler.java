/*
 * Stores phone contacts and test records in a local SQLite database named by DATABASE_NAME, with
 * two tables, contacts and test, and no primary key on either. SQLiteOpenHelper calls onCreate the
 * first time the database is opened and onUpgrade when DATABASE_VERSION rises. Contacts come in
 * through addContact and go out as ContactModel lists split by the is_user flag, or are checked,
 * updated and deleted by matching the number column. The Test inner class holds the test table's
 * column names, which onCreate and addTestData both use.
 */
package com.dordazo.classroom.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordazo.classroom.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this value makes the helper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_TEST_DATA= "test";
    private static final String KEY_IS_USER = "is_user";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "number";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_IS_USER+ " INTEGER," + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT" + ")";

        String CREATE_TEST_TABLE = "CREATE TABLE " + TABLE_TEST_DATA + "("
                + Test.KEY_TEST_ID + " INTEGER,"
                + Test.KEY_TEST_NAME + " TEXT,"
                + Test.KEY_END_TIME + " TEXT,"
                + Test.KEY_IS_ADMIN + " INTEGER"+")";
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_TEST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and rebuilds them, so every stored contact and test row is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEST_DATA);
        onCreate(db);
    }

    public void addContact(ContactModel contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_IS_USER, contact.getIs_user());
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PH_NO, contact.getNumber());

        db.insert(TABLE_CONTACTS, null, values);
        db.close();
    }

    /**
     * The filter is on the is_user column, not on a row id, so the first row whose is_user equals
     * id is returned.
     */
    ContactModel getContact(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_IS_USER,
                        KEY_NAME, KEY_PH_NO }, KEY_IS_USER + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // No contact with this id gives null.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // The projection order is is_user, name, number, so index 1 is the name, 2 the number and
        // 0 the flag parsed to int.
        ContactModel contact = new ContactModel(cursor.getString(1),
                cursor.getString(2), Integer.parseInt(cursor.getString(0)));
        cursor.close();
        return contact;
    }
    public boolean isVerseAvailable(String mVerse) {
        // The "?" placeholder binds mVerse as an argument rather than splicing it into the SQL
        // text.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " WHERE " + KEY_PH_NO + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(mVerse) });
        // moveToFirst is true only when at least one row has this number, so the result is an
        // existence check.
        boolean b = c.moveToFirst();
        c.close();
        return b;
    }

    public List<ContactModel> getAllCkContacts() {
        List<ContactModel> contactList = new ArrayList<ContactModel>();
        // Returns only rows with is_user = 1, sorted by name ignoring case, so "bob" comes before
        // "Carl".
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " WHERE "+KEY_IS_USER+" = 1 ORDER BY "+KEY_NAME+" COLLATE NOCASE ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ContactModel contact = new ContactModel();
                contact.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                String number = cursor.getString(cursor.getColumnIndex(KEY_PH_NO));
                // For example, "+919876543210" is stored in the model as "9876543210"; numbers
                // without that prefix are kept as they are.
                if (number.startsWith("+91")) {
                    number = number.replace("+91","");
                }
                contact.setNumber(number);
                contact.setIs_user(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_IS_USER))));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return contactList;
    }

    /**
     * Same row mapping as getAllCkContacts, but only rows with is_user = 0.
     */
    public List<ContactModel> getAllNonCkContacts() {
        List<ContactModel> contactList = new ArrayList<ContactModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " WHERE "+KEY_IS_USER+" = 0 ORDER BY "+KEY_NAME+" COLLATE NOCASE ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ContactModel contact = new ContactModel();
                contact.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                String number = cursor.getString(cursor.getColumnIndex(KEY_PH_NO));
                if (number.startsWith("+91")) {
                    number = number.replace("+91","");
                }
                contact.setNumber(number);
                contact.setIs_user(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_IS_USER))));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return contactList;
    }

    public int deleteAllContact(){
        SQLiteDatabase db = this.getWritableDatabase();


        // Passing "1" as the where clause makes delete report how many rows it removed; a null
        // clause reports 0.
        int count = db.delete(TABLE_CONTACTS, "1", null);
        db.close();
        return count;
    }

    public int updateContact(ContactModel contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PH_NO, contact.getNumber());

        // Rows are matched on the same number that is written back, so in effect only the name
        // changes; the return value is the count of matched rows.
        return db.update(TABLE_CONTACTS, values, KEY_PH_NO + " = ?",
                new String[] { String.valueOf(contact.getNumber()) });
    }

    public void deleteContact(ContactModel contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, KEY_PH_NO + " = ?",
                new String[] { String.valueOf(contact.getNumber()) });
        db.close();
    }

    public int getContactsCount() {
        // Counts by loading every contacts row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    public long addTestData(int test_id,String test_name,String end_time,int is_admin){
        SQLiteDatabase db = this.getWritableDatabase();
        long result=0;
        ContentValues values = new ContentValues();
        values.put(Test.KEY_TEST_ID,test_id);
        values.put(Test.KEY_TEST_NAME,test_name);
        values.put(Test.KEY_END_TIME,end_time);
        values.put(Test.KEY_IS_ADMIN,is_admin);
        // insert returns the new row ID, or -1 if the insert fails.
        result=db.insert(TABLE_TEST_DATA,null,values);
        db.close();
        return result;
    }

    /**
     * The constants here give the test table's column names.
     */
    public class Test{

        public static final String KEY_TEST_ID="test_id";
        public static final String KEY_TEST_NAME="test_name";
        public static final String KEY_END_TIME="test_end_time";
        public static final String KEY_IS_ADMIN="test_admin";


    }




}
