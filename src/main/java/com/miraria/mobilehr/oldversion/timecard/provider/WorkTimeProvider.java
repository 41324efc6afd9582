/*
 * Keeps work-time entries and work-alarm records in a local SQLite database and serves them
 * through a content provider. The operation is chosen by flag query parameters on the URI, not by
 * the URI path. bulkInsert replaces a whole table, query returns one of four fixed filtered result
 * sets, and update changes the alarm rows that match a date and event type. Each of these runs
 * inside a transaction built from the same begin, mark and end helpers. DatabaseHelper creates
 * both tables and, on a version change, cancels the stored system alarms before it drops and
 * rebuilds them.
 */
package com.miraria.mobilehr.oldversion.timecard.provider;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miraria.mobilehr.oldversion.timecard.TimeCardManager;

public class WorkTimeProvider extends ContentProvider {
    /**
     * Table names also serve as the path segment of the content URIs and of the UriMatcher
     * patterns, so renaming one changes the public URIs.
     */
    public static final String TABLE_WORK_ALARM = "tb_work_alarm";
    public static final String TABLE_WORK_TIME = "tb_work_time";
    /**
     * Flag parameter names: an operation runs when its parameter is present with a non-empty
     * value; query, bulkInsert and update do not read the value any further.
     */
    public static final String CLEAR_INSERT_ALL_WORK_TIME = "CLEAR_INSERT_ALL_WORK_TIME";
    public static final String CLEAR_INSERT_ALL_WORK_ALARM = "CLEAR_INSERT_ALL_WORK_ALARM";
    public static final String QUERY_ALL_WORK_TIME = "QUERY_ALL_WORK_TIME";
    public static final String QUERY_WORK_TIME_BY_DATE = "QUERY_WORK_TIME_BY_DATE";
    public static final String QUERY_ALL_WORK_ALARM = "QUERY_ALL_WORK_ALARM";
    public static final String QUERY_WORK_ALARM_BY_DATE_AND_EVENT_TYPE = "QUERY_WORK_ALARM_BY_DATE_AND_EVENT_TYPE";
    public static final String UPDATE_ALARM_ITEM = "UPDATE_ALARM_ITEM";

    /**
     * Parameter names that carry the arguments for the by-date lookups and for the alarm update.
     */
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_EVENT_TYPE = "EXTRA_EVENT_TYPE";

    // used for the UriMatcher
    private static final int WORK_TIME = 1;
    private static final int WORK_TIME_ID = 2;
    private static final int WORK_ALARM = 3;
    private static final int WORK_ALARM_ID = 4;

    private static final String DATABASE_NAME = "work_time_manager.db";
    /**
     * Any change to this number makes onUpgrade run, which cancels stored alarms and rebuilds both
     * tables, so all saved rows are lost.
     */
    private static final int DATABASE_VERSION = 7;

    private DatabaseHelper dbHelper;

    /**
     * Built lazily and shared by every instance; the authority comes from whichever context first
     * reaches getUriMatcher.
     */
    private static UriMatcher uriMatcher = null;

    private static Uri uriWorkTime = null;
    private static Uri uriWorkAlarm = null;

    /**
     * Creates and rebuilds the two tables and keeps a second read-write connection, opened on the
     * same database file, for getReadableDatabase.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Runs only from onCreate; its column list must stay identical to CREATE_TABLE_WORK_TIME,
         * which onUpgrade uses, or new and upgraded installs end up with different tables.
         */
        private static final String SCHEMA_WORK_TIME = "CREATE TABLE " + TABLE_WORK_TIME + " ("
                + "COL_ID" +
                " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "COL_DATE" +
                " VARCHAR," +
                "COL_START_TIME" +
                " VARCHAR," +
                "COL_USE_REMINDER" +
                " INTEGER," +
                "COL_END_TIME" +
                " VARCHAR)";

        /**
         * Same pairing rule as above: keep these columns in step with CREATE_TABLE_WORK_ALARM.
         */
        private static final String SCHEMA_WORK_ALARM = "CREATE TABLE " + TABLE_WORK_ALARM + " ("
                + "COL_ID" +
                " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "COL_ALARM_DATE" +
                " VARCHAR," +
                "COL_ALARM_EVENT_TYPE" +
                " VARCHAR," +
                "COL_ALARM_LAST_SHOW" +
                " VARCHAR," +
                "COL_ALARM_NUMBER_OF_REPEAT" +
                " INTEGER," +
                "COL_ALARM_ID" +
                " INTEGER)";

        private static final String CREATE_TABLE_WORK_TIME = "("
                + "COL_ID" +
                " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "COL_DATE" +
                " VARCHAR," +
                "COL_START_TIME" +
                " VARCHAR," +
                "COL_USE_REMINDER" +
                " INTEGER," +
                "COL_END_TIME" +
                " VARCHAR)";

        private static final String CREATE_TABLE_WORK_ALARM = "("
                + "COL_ID" +
                " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "COL_ALARM_DATE" +
                " VARCHAR," +
                "COL_ALARM_EVENT_TYPE" +
                " VARCHAR," +
                "COL_ALARM_LAST_SHOW" +
                " VARCHAR," +
                "COL_ALARM_NUMBER_OF_REPEAT" +
                " INTEGER," +
                "COL_ALARM_ID" +
                " INTEGER)";
        private Context mContext;
        /**
         * Set to true after the tables are created or rebuilt; no shown code sets it back to
         * false.
         */
        private boolean mNew;
        /**
         * Filled in by onOpen and returned by getReadableDatabase in place of the helper's own
         * connection.
         */
        private SQLiteDatabase dbReader;

        /**
         * The two drops run before the two creates, so the new tables never meet an old table of
         * the same name.
         */
        private static final String[] SCHEMA_UPGRADE = new String[]{
                "DROP TABLE IF EXISTS " + TABLE_WORK_TIME,
                "DROP TABLE IF EXISTS " + TABLE_WORK_ALARM,
                "CREATE TABLE " + TABLE_WORK_TIME + CREATE_TABLE_WORK_TIME,
                "CREATE TABLE " + TABLE_WORK_ALARM + CREATE_TABLE_WORK_ALARM
        };

        protected DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL(SCHEMA_WORK_TIME);
            database.execSQL(SCHEMA_WORK_ALARM);
            mNew = true;
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // onOpen runs each time the helper opens its database, and each run replaces dbReader
            // with a new connection to the file at the same path.
            dbReader = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }

        private void deleteAllPreviousAlarm(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("SELECT * FROM ");
            query.append(TABLE_WORK_ALARM)
                    .append(" WHERE ").append("COL_ALARM_ID").append("<> ''");
            Cursor c = null;
            try {
                c = db.rawQuery(query.toString(), null);
                if (c != null && c.moveToFirst()) {
                    // The AlarmManager is fetched only when at least one row exists, and each
                    // stored id is then passed to TimeCardManager for cancelling.
                    AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    //get all previous alarm pending intent to cancel it
                    do {
                        int alarmID = c.getInt(c.getColumnIndex("COL_ALARM_ID"));
                        TimeCardManager.cancelWorkTimeAlarm(mContext, alarmMgr, alarmID);
                    } while (c.moveToNext());
                }
            } finally {
                // The finally block closes the cursor even if cancelling an alarm throws.
                if (c != null) {
                    c.close();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                // Alarms are cancelled first because the drops that follow erase the only stored
                // copy of their ids.
                deleteAllPreviousAlarm(db);
                for (final String element : SCHEMA_UPGRADE)
                    db.execSQL(element);
                mNew = true;
            }
        }

        public boolean isNew() {
            return mNew;
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            // Before any onOpen has run, the helper's normal readable connection is used instead.
            if (dbReader == null)
                return super.getReadableDatabase();
            else return dbReader;
        }

        @Override
        public synchronized void close() {
            // dbReader may still be null here if no open has happened; the empty catch absorbs
            // that case along with any close failure, so super.close always runs.
            try {
                dbReader.close();
            } catch (Exception e) {
            }
            dbReader = null;
            super.close();
        }
    }

    public static String AUTHORITY(Context context) {
        // The package name comes from ProviderConfig, with a fixed suffix appended.
        return ProviderConfig.getPackageName(context) + ".work_time_manager";
    }

    public static Uri CONTENT_WORK_ALARM_MANAGER_URI(Context context) {
        // Cached after the first call, so a later call with a different context returns the first
        // URI.
        if (uriWorkAlarm == null) {
            uriWorkAlarm = Uri.parse("content://" + AUTHORITY(context) + "/" + TABLE_WORK_ALARM);
        }
        return uriWorkAlarm;
    }

    public static Uri CONTENT_WORK_TIME_MANAGER_URI(Context context) {
        if (uriWorkTime == null) {
            uriWorkTime = Uri.parse("content://" + AUTHORITY(context) + "/" + TABLE_WORK_TIME);
        }
        return uriWorkTime;
    }

    public static UriMatcher getUriMatcher(Context context) {
        // Matches the bare table path for a collection and any single extra segment for an item,
        // for each of the two tables.
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AUTHORITY(context), TABLE_WORK_TIME, WORK_TIME);
            uriMatcher.addURI(AUTHORITY(context), TABLE_WORK_TIME + "/*", WORK_TIME_ID);
            uriMatcher.addURI(AUTHORITY(context), TABLE_WORK_ALARM, WORK_ALARM);
            uriMatcher.addURI(AUTHORITY(context), TABLE_WORK_ALARM + "/*", WORK_ALARM_ID);
        }
        return uriMatcher;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Picks the collection or item MIME type through the matched code; a URI that fits no
        // pattern throws IllegalArgumentException.
        int uriType = getUriMatcher(getContext()).match(uri);

        switch (uriType) {
            case WORK_TIME:
                return WorkTime.CONTENT_TYPE(getContext());
            case WORK_TIME_ID:
                return WorkTime.CONTENT_ITEM_TYPE(getContext());
            case WORK_ALARM:
                return AlarmItem.CONTENT_TYPE(getContext());
            case WORK_ALARM_ID:
                return AlarmItem.CONTENT_ITEM_TYPE(getContext());
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Gives callers the writable connection directly, outside the provider's own transaction
     * handling.
     */
    public SQLiteDatabase getDB() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Public wrappers for callers that need a transaction of their own; call them in the order
     * begin, mark successful, end.
     */
    public boolean setTransactionSuccessful() {
        return setTransactionSuccessful(dbHelper.getWritableDatabase());
    }

    private boolean setTransactionSuccessful(SQLiteDatabase db) {
        // On older platforms there is nothing to mark, so returning true is what leads
        // endTransaction to send COMMIT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.setTransactionSuccessful();
        }
        return true;
    }

    public void beginTransaction() {
        beginTransaction(dbHelper.getWritableDatabase());
    }

    private void beginTransaction(SQLiteDatabase db) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Non-exclusive mode lets other connections keep reading while this transaction is
            // open.
            db.beginTransactionNonExclusive();
        } else {
            db.execSQL("BEGIN IMMEDIATE");
        }
    }

    public void endTransaction(boolean commit) {
        endTransaction(dbHelper.getWritableDatabase(), commit);
    }

    private void endTransaction(SQLiteDatabase db, boolean commit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Here the commit flag is not consulted: the work commits only if
            // setTransactionSuccessful was called on this connection, and otherwise it rolls back.
            db.endTransaction();
        } else {
            db.execSQL(commit ? "COMMIT" : "ROLLBACK");
        }
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // The work-time flag is checked first, so when both flags are set only the work-time table
        // is replaced.
        if (!TextUtils.isEmpty(uri.getQueryParameter(CLEAR_INSERT_ALL_WORK_TIME)))
            return clearAndInsertWorkTime(values);
        else if (!TextUtils.isEmpty(uri.getQueryParameter(CLEAR_INSERT_ALL_WORK_ALARM)))
            return clearAndInsertWorkAlarm(values);
        // With neither flag, the framework's default bulkInsert handles the array.
        return super.bulkInsert(uri, values);
    }

    private int clearAndInsertWorkAlarm(ContentValues[] values) {
        // Returns the number of rows inserted; an empty array returns 0, with the table left empty.
        int numInserted = 0;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        beginTransaction(database);
        boolean isTransactionSuccessful = false;
        try {
            // The delete runs inside the transaction, so if an insert throws, the rollback keeps
            // the old rows as well.
            database.delete(TABLE_WORK_ALARM, null, null);
            for (final ContentValues cv : values) {
                database.insert(TABLE_WORK_ALARM, null, cv);
                numInserted++;
            }
            // Reached only after the whole loop finishes; for three ContentValues the method
            // returns 3 and the table then holds only those three rows.
            isTransactionSuccessful = setTransactionSuccessful(database);
        } finally {
            endTransaction(database, isTransactionSuccessful);
        }
        return numInserted;
    }

    /**
     * Same clear-and-replace steps as clearAndInsertWorkAlarm, applied to the work-time table.
     */
    private int clearAndInsertWorkTime(ContentValues[] values) {
        int numInserted = 0;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        beginTransaction(database);
        boolean isTransactionSuccessful = false;
        try {
            database.delete(TABLE_WORK_TIME, null, null);
            for (final ContentValues cv : values) {
                database.insert(TABLE_WORK_TIME, null, cv);
                numInserted++;
            }
            isTransactionSuccessful = setTransactionSuccessful(database);
        } finally {
            endTransaction(database, isTransactionSuccessful);
        }
        return numInserted;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file is opened or created on the first
        // getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The flags are tested in this fixed order and the first non-empty one wins; the URI path
        // is not matched here.
        if (!TextUtils.isEmpty(uri.getQueryParameter(QUERY_ALL_WORK_TIME)))
            return queryAllWorkTime();
        else if (!TextUtils.isEmpty(uri.getQueryParameter(QUERY_WORK_TIME_BY_DATE)))
            return queryWorkTimeByDate(uri.getQueryParameter(EXTRA_DATE));
        else if (!TextUtils.isEmpty(uri.getQueryParameter(QUERY_ALL_WORK_ALARM)))
            return queryAllAlarmAlive();
        else if (!TextUtils.isEmpty(uri.getQueryParameter(QUERY_WORK_ALARM_BY_DATE_AND_EVENT_TYPE)))
            return queryWorkAlarmByDateEventType(uri.getQueryParameter(EXTRA_DATE), uri.getQueryParameter(EXTRA_EVENT_TYPE));
        // When no flag is set, the caller gets a null cursor.
        return null;
    }

    private Cursor queryAllWorkTime() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Even this read is wrapped in a transaction, and the transaction ends before the cursor
        // is handed back.
        beginTransaction(database);
        boolean isTransactionSuccessful = false;
        StringBuilder query = new StringBuilder("SELECT ");
        query.append("* ")
                .append("FROM ")
                .append(TABLE_WORK_TIME)
                .append(" WHERE ")
                .append("COL_START_TIME")
                .append("<> ''")
                .append(" OR ")
                .append("COL_END_TIME")
                .append("<> ''");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query.toString(), null);
            isTransactionSuccessful = setTransactionSuccessful(database);
        } finally {
            endTransaction(database, isTransactionSuccessful);
        }
        if (cursor != null) {
            // Registers the cursor for change notifications on the work-time content URI.
            cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_WORK_TIME_MANAGER_URI(getContext()));
        }
        return cursor;
    }

    /**
     * The date is bound as an argument, so its text is never parsed as SQL. A null date is bound
     * as the text "null", which matches no row.
     */
    private Cursor queryWorkTimeByDate(String date) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        beginTransaction(database);
        boolean isTransactionSuccessful = false;
        StringBuilder query = new StringBuilder("SELECT ");
        query.append("* ")
                .append("FROM ")
                .append(TABLE_WORK_TIME)
                .append(" WHERE ")
                .append("COL_USE_REMINDER")
                .append(" > 0")
                .append(" AND ")
                .append("COL_DATE")
                .append(" = ?")
                .append(" AND (")
                .append("COL_START_TIME")
                .append("<> ''")
                .append(" OR ")
                .append("COL_END_TIME")
                .append("<> '')");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(date)});
            isTransactionSuccessful = setTransactionSuccessful(database);
        } finally {
            endTransaction(database, isTransactionSuccessful);
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_WORK_TIME_MANAGER_URI(getContext()));
        }
        return cursor;
    }

    private Cursor queryAllAlarmAlive() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        beginTransaction(database);
        boolean isTransactionSuccessful = false;
        StringBuilder query = new StringBuilder("SELECT ");
        query.append("* ")
                .append("FROM ")
                .append(TABLE_WORK_ALARM)
                .append(" WHERE ")
                .append("COL_ALARM_ID")
                .append("<> ''");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query.toString(), null);
            isTransactionSuccessful = setTransactionSuccessful(database);
        } finally {
            endTransaction(database, isTransactionSuccessful);
        }
        if (cursor != null) {
            // Alarm cursors watch the alarm content URI rather than the work-time one.
            cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_WORK_ALARM_MANAGER_URI(getContext()));
        }
        return cursor;
    }

    /**
     * Both date and event type must match exactly. A null in either one is bound as the text
     * "null" and returns no rows.
     */
    private Cursor queryWorkAlarmByDateEventType(String date, String eventType) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        beginTransaction(database);
        boolean isTransactionSuccessful = false;
        StringBuilder query = new StringBuilder("SELECT ");
        query.append("* ")
                .append("FROM ")
                .append(TABLE_WORK_ALARM)
                .append(" WHERE ")
                .append("COL_ALARM_DATE")
                .append(" = ?")
                .append(" AND ")
                .append("COL_ALARM_EVENT_TYPE")
                .append(" = ?");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(date), String.valueOf(eventType)});
            isTransactionSuccessful = setTransactionSuccessful(database);
        } finally {
            endTransaction(database, isTransactionSuccessful);
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_WORK_ALARM_MANAGER_URI(getContext()));
        }
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Only the alarm update is supported; any URI without the flag changes nothing and returns
        // 0.
        if (!TextUtils.isEmpty(uri.getQueryParameter(UPDATE_ALARM_ITEM)))
            return updateAlarmItem(values, uri.getQueryParameter(EXTRA_DATE), uri.getQueryParameter(EXTRA_EVENT_TYPE));
        return 0;
    }

    private int updateAlarmItem(ContentValues values, String date, String eventType) {
        int rowsUpdated = 0;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        beginTransaction(database);
        boolean isTransactionSuccessful = false;
        try {
            // Every alarm row with this date and event type gets the given values, and the count
            // of changed rows is returned.
            rowsUpdated = database.update(TABLE_WORK_ALARM, values, "COL_ALARM_DATE" + "= ? AND " +
                    "COL_ALARM_EVENT_TYPE" + "=?", new String[]{date, eventType});
            isTransactionSuccessful = setTransactionSuccessful(database);
        } finally {
            endTransaction(database, isTransactionSuccessful);
        }
        return rowsUpdated;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
