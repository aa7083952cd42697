/*
 * ContentProvider over one SQLite table of user_id, comp_name and value rows. The helper is made
 * in onCreate, but the database file and table are created only on the first getReadableDatabase
 * or getWritableDatabase call. Every uri reaches the same table, since no uri is matched, and
 * callers pick rows through selection. insert notifies observers of the uri it was given, and
 * query registers its cursor on its own uri, so a cursor queried on CONTENT_URI sees inserts made
 * on CONTENT_URI.
 */
package com.elrinex.app.zlsdk.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * What each user typed into each input field, offered again as suggestions by the field.
 */
public class InputHistoryProvider extends ContentProvider {
    public static final String AUTHORITY = "com.elrinex.app.zlsdk.inputhistory";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");
    private static final String TABLE = "history";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Version 1; the table is created only when a fresh database file is made.
        mHelper = new SQLiteOpenHelper(getContext(), "input_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "user_id INTEGER, comp_name TEXT, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Projection, selection and order pass to SQLite unchanged; a null projection returns
        // every column.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert returns -1 when the row cannot be inserted, and that id is appended to the
        // returned uri as is.
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Reports a directory type for every uri.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY;
    }
}
