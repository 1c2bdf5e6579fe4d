/*
 * Stores JSON events in an SQLite table and serves them back as EventRecord lists, split by the
 * NEED_TO_FIX flag, oldest first. insertEvent trims the table to the 3000 newest rows, then
 * inserts the new row, all in one transaction. Callers pass returned records back to exclude them
 * from later queries or to delete them by id. In debuggable builds, each inserted event's JSON
 * goes to primaryMessenger and each deleted one to secondaryMessenger. Deleted unflagged rows are
 * also copied into TABLE_EVENTS_LOG_DEBUG first. The schema is at version 3, and onUpgrade walks
 * an older file forward one version at a time.
 */
package net.vallara.autopilot.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.util.AutopilotLog;
import net.vallara.autopilot.util.SystemUtils;
import net.vallara.autopilot.util.TraceLog;

public class EventDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so they are shared by every helper instance and are assigned from outside; they are
     * only used in debuggable builds and only while their binder is alive.
     */
    public static Messenger primaryMessenger;
    public static Messenger secondaryMessenger;
    private Context context;

    public EventDatabaseHelper(Context context) {
        // Raising the version number here is what makes SQLiteOpenHelper call onUpgrade on
        // existing files.
        super(context, "AutoPilot.db", null, 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //创建事件表和事件表的索引
        StringBuilder create_table_events_sql = new StringBuilder();
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so an id held in an
        // EventRecord never points at a newer event; NEED_TO_FIX defaults to 0, so rows count as
        // unfixed unless flagged.
        create_table_events_sql.append("CREATE TABLE IF NOT EXISTS TABLE_EVENTS (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, NEED_TO_FIX INTEGER DEFAULT 0,  CONSTRAINT EVENT_ID_unique UNIQUE (EVENT_ID))");
        db.execSQL(create_table_events_sql.toString());
        createIndex(db, "TABLE_EVENTS", "EVENT_ID");

        // The debug table has the same columns in the same order as TABLE_EVENTS, which the INSERT
        // ... SELECT * in deleteEvents relies on.
        if (SystemUtils.isDebuggable(context)) {
            StringBuilder debug_table_events_sql = new StringBuilder();
            debug_table_events_sql.append("CREATE TABLE IF NOT EXISTS TABLE_EVENTS_LOG_DEBUG (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, NEED_TO_FIX INTEGER DEFAULT 0,  CONSTRAINT EVENT_ID_unique UNIQUE (EVENT_ID))");
            db.execSQL(debug_table_events_sql.toString());
            createIndex(db, "TABLE_EVENTS", "EVENT_ID");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TraceLog.logMultiline("try to upgrade db from oldVersion:" + oldVersion + " to newVersion:" + newVersion);
        // Each step reassigns oldVersion so the next step also runs in the same call; for example,
        // going from 1 to 3 adds the NEED_TO_FIX column and then runs the version 2 step.
        if (oldVersion == 1) {
            String sql = "ALTER TABLE " + "TABLE_EVENTS" + " ADD COLUMN " + "NEED_TO_FIX" + " INTEGER DEFAULT 0;";
            TraceLog.logMultiline("sql:" + sql);
            db.execSQL(sql);
            oldVersion = 2;
            TraceLog.logMultiline("upgrade to " + oldVersion + " succeed.");
        }

        if (oldVersion == 2) {
            if (SystemUtils.isDebuggable(context)) {
                StringBuilder debug_table_events_sql = new StringBuilder();
                debug_table_events_sql.append("CREATE TABLE IF NOT EXISTS TABLE_EVENTS_LOG_DEBUG (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, NEED_TO_FIX INTEGER DEFAULT 0,  CONSTRAINT EVENT_ID_unique UNIQUE (EVENT_ID))");
                db.execSQL(debug_table_events_sql.toString());
                createIndex(db, "TABLE_EVENTS", "EVENT_ID");
            }
            oldVersion = 3;
            TraceLog.logMultiline("upgrade to " + oldVersion + " succeed.");
        }
    }

    public void insertEvent(JsonObject event) {
        // A needToFix member that cannot be read as a boolean is printed and treated as false, so
        // the row is stored as unfixed.
        boolean needToFix = false;

        if (event.has("needToFix")) {
            try {
                needToFix = event.get("needToFix").getAsBoolean();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // Trim, insert and notification share this transaction; nothing is committed unless
            // setTransactionSuccessful is reached, and endTransaction in finally rolls back
            // otherwise.
            db.beginTransaction();

            // Trimming happens before the insert and keeps 3000 rows, so the table can hold 3001
            // rows right after an insert. SQLiteOpenHelper hands back the same open database, so
            // the trim runs inside this transaction.
            trimOldEvents();

            // The JSON is bound as a parameter, so quotes inside it need no escaping.
            SQLiteStatement sqLiteStatement = db.compileStatement("INSERT INTO TABLE_EVENTS(EVENT_JSON,NEED_TO_FIX,TIMESTAMP) values(?,?,?)");

            try {
                sqLiteStatement.bindString(1, event.toString());
                sqLiteStatement.bindLong(2, needToFix ? 1 : 0);
                sqLiteStatement.bindLong(3, System.currentTimeMillis());
                sqLiteStatement.executeInsert();
                sqLiteStatement.clearBindings();
            } catch (Exception e) {
                TraceLog.logMultiline("insertEvent err:" + e.getMessage() + " json:" + JsonUtils.stringify(event));
            } finally {
                if (sqLiteStatement != null) {
                    sqLiteStatement.close();
                }
            }

            if (SystemUtils.isDebuggable(context)) {
                try {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("data", event.toString());
                    // The receiver gets a Message whose obj is a Bundle holding the event JSON
                    // under "data"; a send failure is printed and does not stop the commit.
                    msg.obj = b;

                    if (primaryMessenger != null && primaryMessenger.getBinder().isBinderAlive()) {
                        primaryMessenger.send(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns unflagged rows, oldest first. ignoreEvents must not be null; its ids are excluded,
     * e.g. records with ids 4 and 7 add NOT IN(4,7).
     */
    public List<EventRecord> queryUnfixedEvents(List<EventRecord> ignoreEvents) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT").append(" ").append("EVENT_ID").append(",").append("EVENT_JSON").append(",").append("TIMESTAMP").append(" FROM ").append("TABLE_EVENTS");
        sql.append(" WHERE ").append("NEED_TO_FIX").append("=0 ");

        if (ignoreEvents.size() > 0) {
            sql.append(" AND ").append("EVENT_ID").append(" NOT IN(");

            for (EventRecord er : ignoreEvents) {
                sql.append(er.id).append(",");
            }

            // Drops the trailing comma left by the loop; this only runs when at least one id was
            // appended.
            sql.deleteCharAt(sql.length() - 1);
            sql.append(") ");
        }

        sql.append(" ORDER BY ").append("TIMESTAMP");

        return queryEvents(sql.toString());
    }

    /**
     * Returns a list holding at most the single newest unflagged row, or an empty list.
     */
    public List<EventRecord> queryLatestUnfixedEvent() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT").append(" ").append("EVENT_ID").append(",").append("EVENT_JSON").append(",").append("TIMESTAMP").append(" FROM ").append("TABLE_EVENTS");
        sql.append(" WHERE ").append("NEED_TO_FIX").append("=0 ");
        sql.append(" ORDER BY ").append("TIMESTAMP").append(" ").append("desc");
        sql.append(" LIMIT ").append("1");

        return queryEvents(sql.toString());
    }

    /**
     * Same as queryUnfixedEvents, but for rows flagged NEED_TO_FIX=1.
     */
    public List<EventRecord> queryFixedEvents(List<EventRecord> ignoreEvents) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT EVENT_ID,EVENT_JSON,TIMESTAMP FROM TABLE_EVENTS WHERE NEED_TO_FIX=1");

        if (ignoreEvents.size() > 0) {

            sql.append(" AND ").append("EVENT_ID").append(" NOT IN(");

            for (EventRecord er : ignoreEvents) {
                sql.append(er.id).append(",");
            }

            sql.deleteCharAt(sql.length() - 1);
            sql.append(") ");
        }

        sql.append(" ORDER BY ").append("TIMESTAMP");

        return queryEvents(sql.toString());
    }

    /**
     * Reads columns by name into new records. Any error is logged and the rows read so far are
     * returned, so callers always get a list, possibly empty or partial.
     */
    private List<EventRecord> queryEvents(String sql) {
        List<EventRecord> results = new ArrayList<EventRecord>();
        Cursor c = null;
        try {
            c = getWritableDatabase().rawQuery(sql, null);

            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex("EVENT_ID"));
                String eventJson = c.getString(c.getColumnIndex("EVENT_JSON"));
                long timestamp = c.getLong(c.getColumnIndex("TIMESTAMP"));
                results.add(new EventRecord(id, eventJson, timestamp));
            }
        } catch (Exception e) {
            TraceLog.logMultiline("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return results;
    }

    /**
     * Null or empty input returns early, which also guarantees a trailing comma exists for the
     * deleteCharAt below.
     */
    public void deleteEvents(List<EventRecord> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        StringBuilder eventIDs = new StringBuilder();

        for (EventRecord er : items) {
            eventIDs.append(er.id).append(",");

            // Notifications are sent per record before any database work, so they go out even if
            // the delete later fails.
            if (SystemUtils.isDebuggable(context)) {
                try {

                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("data", er.json);
                    msg.obj = b;

                    if (secondaryMessenger != null && secondaryMessenger.getBinder().isBinderAlive()) {
                        secondaryMessenger.send(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        eventIDs.deleteCharAt(eventIDs.length() - 1);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            // In debuggable builds, only unflagged rows are archived before deletion; flagged rows
            // are deleted without a copy.
            if (SystemUtils.isDebuggable(context)) {
                String sql1 = "INSERT INTO TABLE_EVENTS_LOG_DEBUG " + " SELECT * FROM TABLE_EVENTS WHERE EVENT_ID IN(" + eventIDs.toString() + ") AND NEED_TO_FIX=0";
                db.execSQL(sql1);
            }

            String sql = "DELETE FROM " + "TABLE_EVENTS" + " WHERE EVENT_ID IN(" + eventIDs.toString() + ")";
            db.execSQL(sql);
            // Archive and delete commit together. On any exception the error is logged and both
            // are rolled back, leaving the rows in place.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            TraceLog.logMultiline("EventDBHelper.ignore:" + e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * The inner select orders ids newest first and skips the first 3000 (OFFSET), so it picks
     * every older row; e.g. with 3005 rows it deletes the 5 oldest. The outer COUNT test makes the
     * statement do nothing at 3000 rows or fewer. Errors are printed and ignored.
     */
    private void trimOldEvents() {
        final int MAX_EVENT_COUNT = 3000;  //数据库中最大的可用事件数目
        StringBuilder deleteTabelDataSql = new StringBuilder();
        deleteTabelDataSql.append("DELETE FROM ").append("TABLE_EVENTS");
        deleteTabelDataSql.append(" WHERE ").append("(SELECT COUNT(EVENT_ID)").append(" FROM ").append("TABLE_EVENTS)> ").append(MAX_EVENT_COUNT);
        deleteTabelDataSql.append(" AND EVENT_ID IN");
        deleteTabelDataSql.append(" (SELECT EVENT_ID").append(" FROM ").append("TABLE_EVENTS ORDER BY TIMESTAMP").append(" ").append("desc");
        deleteTabelDataSql.append(" LIMIT (SELECT COUNT (EVENT_ID)").append(" FROM ").append("TABLE_EVENTS)").append(" OFFSET ");
        deleteTabelDataSql.append(MAX_EVENT_COUNT).append(" ) ");
        try {
            getWritableDatabase().execSQL(deleteTabelDataSql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an index named table_column_index, e.g. TABLE_EVENTS_EVENT_ID_index; IF NOT EXISTS
     * makes repeated calls harmless.
     */
    private void createIndex(SQLiteDatabase db, String table, String columnName) {
        StringBuilder createIndexSql = new StringBuilder();
        createIndexSql.append("CREATE INDEX IF NOT EXISTS ").append(table);
        createIndexSql.append("_").append(columnName).append("_index").append(" ON ").append(table);
        createIndexSql.append("(").append(columnName).append(");");
        db.execSQL(createIndexSql.toString());
    }

    /**
     * Deletes every row, flagged or not; with AUTOINCREMENT, ids keep counting up afterwards.
     */
    public void clearEvents() {
        StringBuilder deleteEvent = new StringBuilder();
        deleteEvent.append("DELETE FROM ").append("TABLE_EVENTS");
        try {
            getWritableDatabase().execSQL(deleteEvent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only flagged rows, leaving unflagged events for the regular queries.
     */
    public void clearFixedEvents() {
        StringBuilder deleteEvent = new StringBuilder();
        deleteEvent.append("DELETE FROM ").append("TABLE_EVENTS").append(" WHERE ").append("NEED_TO_FIX=").append(1);
        try {
            getWritableDatabase().execSQL(deleteEvent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the row count, or 0 if the query fails.
     */
    public int countEvents() {
        StringBuilder countEventSql = new StringBuilder();
        countEventSql.append("SELECT COUNT(EVENT_ID) FROM ").append("TABLE_EVENTS");

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = getReadableDatabase().rawQuery(countEventSql.toString(), null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            AutopilotLog.logVerbose("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
