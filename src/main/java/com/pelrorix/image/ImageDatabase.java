/*
 * A content provider that stores images in one SQLite table, with a URL column and a data column,
 * opened on demand through a private SQLiteOpenHelper subclass. Query, insert, update and delete
 * all work on that same table and ignore the URI path, and getType always answers the directory
 * type. Insert copies the caller's values and stamps the modified column with the current time, so
 * any modified value the caller passes is overwritten. A schema version change drops the table and
 * builds it again, which loses every stored image.
 */
package com.pelrorix.image;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Keeps downloaded images by their URL. A row's modified time is set on insert.
 */
public class ImageDatabase extends ContentProvider {
    
    /**
     * Prefix of CONTENT_URI, so URIs built from it resolve to this provider.
     */
    public static final String AUTHORITY = "com.pelrorix.photosaround.provider.Images";
    
    private static final String DATABASE_NAME = "images.db";
    private static final String IMAGE_TABLE_NAME = "images";
    /**
     * Raising this makes onUpgrade drop and recreate the table the next time the database opens.
     */
    private static final int DATABASE_VERSION = 1;
    
    public static final class Images implements BaseColumns {
        // Columns:
        public static final String URL = "url";
        public static final String DATA = "data";
        public static final String MODIFIED_DATE = "modified";
        
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/images");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pelrorix.image";
        
        private Images() {}
    }
    
    private DatabaseHelper mOpenHelper;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
        
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Declaring _ID as INTEGER PRIMARY KEY makes it SQLite's rowid, so the id that insert
            // returns is this column's value.
            db.execSQL("CREATE TABLE " + IMAGE_TABLE_NAME + " ("
                    + Images._ID + " INTEGER PRIMARY KEY,"
                    + Images.URL + " TEXT,"
                    + Images.DATA + " BLOB,"
                    + Images.MODIFIED_DATE + " INTEGER"
                    + ");");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_NAME);
            onCreate(db);
        }
    }
    
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The URI is not read, so a row id appended by insert does not narrow the query; callers
        // select rows through selection and selectionArgs.
        return mOpenHelper.getReadableDatabase().query(IMAGE_TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
    }
    
    @Override
    public String getType(Uri uri) {
        return Images.CONTENT_TYPE;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Copying leaves the caller's ContentValues untouched when the time is added.
        ContentValues values = new ContentValues(initialValues);
        values.put(Images.MODIFIED_DATE, System.currentTimeMillis());
        // Passing URL as the null-column hack lets an empty set of values still insert a row; on
        // failure insert returns -1, and the URI then ends in -1.
        long rowId = mOpenHelper.getWritableDatabase().insert(IMAGE_TABLE_NAME, Images.URL, values);
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }
    
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // A null where deletes every row; the count of removed rows is returned.
        return mOpenHelper.getWritableDatabase().delete(IMAGE_TABLE_NAME, where, whereArgs);
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        return mOpenHelper.getWritableDatabase().update(IMAGE_TABLE_NAME, values, where, whereArgs);
    }
}
