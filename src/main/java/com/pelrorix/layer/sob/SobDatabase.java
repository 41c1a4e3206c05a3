/*
 * ContentProvider that keeps Sobs in a single SQLite table and serves two URIs: the whole table
 * (sobs) and one row by numeric id (sobs/#). query, getType, insert, delete and update dispatch on
 * the UriMatcher built in the static block, and any unknown URI throws IllegalArgumentException.
 * insert, delete and update notify the content resolver of the changed URI, and query registers
 * its cursor for those notifications, so cursors see later writes. The inner helper creates the
 * table and, on upgrade, drops it and creates it again.
 */
package com.pelrorix.layer.sob;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.pelrorix.geo.Geo;

import java.util.HashMap;

public class SobDatabase extends ContentProvider {
    
    private static final String LOG_TAG = "SobDatabase";
    
    public static final String AUTHORITY = "com.pelrorix.photosaround.provider.Sobs";
    
    private static final String DATABASE_NAME = "sobs.db";
    private static final String SOB_TABLE_NAME = "sobs";
    /**
     * Raising this number makes onUpgrade drop the table, which loses every stored row.
     */
    private static final int DATABASE_VERSION = 25;
    
    public static final class Sobs implements BaseColumns {
        // Columns:
        public static final String TITLE = "title";
        public static final String CLASS = "class";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lon";
        public static final String IMAGE = "image";
        public static final String CUSTOM = "cust";
        public static final String PROVIDER = "prov";
        public static final String PROVIDER_ID = "prov_id";
        public static final String CREATED_DATE = "created";
        public static final String MODIFIED_DATE = "modified";
        
        /**
         * Appending a row id to this URI, as insert does, gives the single-row form that SOB_ID
         * matches.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sobs");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pelrorix.sob";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.pelrorix.sob";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";
        
        private Sobs() {}
    }
    
    /**
     * Maps incoming URIs to SOBS or SOB_ID; every other URI yields NO_MATCH.
     */
    private static final UriMatcher sUriMatcher;
    private static final int SOBS  = 1;
    private static final int SOB_ID = 2;
    /**
     * Identity map of all columns; once it is set on the query builder, a requested column that is
     * missing from the map makes the query throw.
     */
    private static HashMap<String, String> sSobProjectionMap;
    
    private DatabaseHelper mOpenHelper;
    
    /**
     * SQLiteOpenHelper opens sobs.db on the first getReadableDatabase or getWritableDatabase call,
     * and creates or upgrades it at that point.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // _ID is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when an insert leaves
            // it out.
            db.execSQL("CREATE TABLE " + SOB_TABLE_NAME + " ("
                    + Sobs._ID + " INTEGER PRIMARY KEY,"
                    + Sobs.TITLE + " TEXT,"
                    + Sobs.CLASS + " TEXT,"
                    + Sobs.LATITUDE + " FLOAT,"
                    + Sobs.LONGITUDE + " FLOAT,"
                    + Sobs.IMAGE + " TEXT,"
                    + Sobs.CUSTOM + " TEXT,"
                    + Sobs.PROVIDER + " TEXT,"
                    + Sobs.PROVIDER_ID + " TEXT,"
                    + Sobs.CREATED_DATE + " INTEGER,"
                    + Sobs.MODIFIED_DATE + " INTEGER"
                    + ");");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // No data is migrated: the table is dropped and rebuilt with the current columns.
            db.execSQL("DROP TABLE IF EXISTS " + SOB_TABLE_NAME);
            onCreate(db);
        }
    }
    
    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened later, on first access.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        switch (sUriMatcher.match(uri)) {
            case SOBS:
                qb.setTables(SOB_TABLE_NAME);
                qb.setProjectionMap(sSobProjectionMap);
                break;
                
            case SOB_ID:
                qb.setTables(SOB_TABLE_NAME);
                qb.setProjectionMap(sSobProjectionMap);
                // For sobs/#, getPathSegments is [sobs, id], so index 1 is the id, and the
                // matcher's # accepts only digits there.
                qb.appendWhere(Sobs._ID + "=" + uri.getPathSegments().get(1));
                break;
            
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = Sobs.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        
        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // groupBy and having are null; for SOB_ID, the caller's selection is ANDed with the id
        // clause appended above.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        
        // Tell the cursor what uri to watch, so it knows when its source data
        // changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case SOBS:
                return Sobs.CONTENT_TYPE;
                
            case SOB_ID:
                return Sobs.CONTENT_ITEM_TYPE;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (sUriMatcher.match(uri) != SOBS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values so the defaults added below leave their object unchanged;
            // a null argument is treated as no values.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
        // One timestamp serves both dates, so a new row has created equal to modified unless the
        // caller supplied them.
        Long now = Long.valueOf(System.currentTimeMillis());
        
        // Make sure that the fields are all set
        if (values.containsKey(Sobs.CREATED_DATE) == false) {
            values.put(Sobs.CREATED_DATE, now);
        }
        
        if (values.containsKey(Sobs.MODIFIED_DATE) == false) {
            values.put(Sobs.MODIFIED_DATE, now);
        }
        
        if (values.containsKey(Sobs.TITLE) == false) {
            values.put(Sobs.TITLE, "");
        }
        
        if (values.containsKey(Sobs.CLASS) == false) {
            values.put(Sobs.CLASS, "");
        }
        
        if (values.containsKey(Sobs.LATITUDE) == false) {
            // Missing coordinates get Geo.INVALID_COORDINATE, the same value SobObserver uses to
            // mean no position.
            values.put(Sobs.LATITUDE, Geo.INVALID_COORDINATE);
        }
        
        if (values.containsKey(Sobs.LONGITUDE) == false) {
            values.put(Sobs.LONGITUDE, Geo.INVALID_COORDINATE);
        }
        
        if (values.containsKey(Sobs.IMAGE) == false) {
            values.put(Sobs.IMAGE, "");
        }
        
        if (values.containsKey(Sobs.CUSTOM) == false) {
            values.put(Sobs.CUSTOM, "");
        }
        
        if (values.containsKey(Sobs.PROVIDER) == false) {
            values.put(Sobs.PROVIDER, "");
        }
        
        if (values.containsKey(Sobs.PROVIDER_ID) == false) {
            values.put(Sobs.PROVIDER_ID, "");
        }
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // TITLE is the null-column hack, which SQLite needs only for empty values; here values
        // always holds the defaults.
        long rowId = db.insert(SOB_TABLE_NAME, Sobs.TITLE, values);
        // insert returns -1 on failure and real row ids start at 1, so a non-positive id counts as
        // a failure.
        if (rowId > 0) {
            // For example, rowId 7 gives CONTENT_URI with /7 appended, which the SOB_ID pattern
            // matches.
            Uri sobUri = ContentUris.withAppendedId(Sobs.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(sobUri, null);
            return sobUri;
        }
        
        // Reached only when no row was inserted, and no change notification is sent in that case.
        throw new SQLException("Failed to insert row into " + uri);
    }
    
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case SOBS:
                // A null where removes every row.
                count = db.delete(SOB_TABLE_NAME, where, whereArgs);
                break;
                
            case SOB_ID:
                String sobId = uri.getPathSegments().get(1);
                // The caller's where is wrapped in parentheses so an OR inside it cannot widen the
                // match; id 7 with where prov=? gives _id=7 AND (prov=?).
                count = db.delete(SOB_TABLE_NAME, Sobs._ID + "=" + sobId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Observers of uri are notified whatever the count, including zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case SOBS:
                count = db.update(SOB_TABLE_NAME, values, where, whereArgs);
                break;
                
            case SOB_ID:
                String sobId = uri.getPathSegments().get(1);
                // Uses the same id-plus-where combination as delete, for example _id=7 AND
                // (title=?).
                count = db.update(SOB_TABLE_NAME, values, Sobs._ID + "=" + sobId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    static {
        // NO_MATCH is the code returned for the root path and for any path not registered below.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "sobs", SOBS);
        // # matches only a segment made of digits, so sobs/abc is an unknown URI.
        sUriMatcher.addURI(AUTHORITY, "sobs/#", SOB_ID);
        
        // Each column maps to itself, which limits query projections to these names without
        // renaming any of them.
        sSobProjectionMap = new HashMap<String, String>();
        sSobProjectionMap.put(Sobs._ID, Sobs._ID);
        sSobProjectionMap.put(Sobs.TITLE, Sobs.TITLE);
        sSobProjectionMap.put(Sobs.CLASS, Sobs.CLASS);
        sSobProjectionMap.put(Sobs.LATITUDE, Sobs.LATITUDE);
        sSobProjectionMap.put(Sobs.LONGITUDE, Sobs.LONGITUDE);
        sSobProjectionMap.put(Sobs.IMAGE, Sobs.IMAGE);
        sSobProjectionMap.put(Sobs.CUSTOM, Sobs.CUSTOM);
        sSobProjectionMap.put(Sobs.PROVIDER, Sobs.PROVIDER);
        sSobProjectionMap.put(Sobs.PROVIDER_ID, Sobs.PROVIDER_ID);
        sSobProjectionMap.put(Sobs.CREATED_DATE, Sobs.CREATED_DATE);
        sSobProjectionMap.put(Sobs.MODIFIED_DATE, Sobs.MODIFIED_DATE);
    }
}
