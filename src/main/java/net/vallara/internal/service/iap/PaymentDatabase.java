/*
 * Stores purchase records and subscription details in a local SQLite database so they outlast the
 * process. Tables are created when the database opens, with at most one payment row and one detail
 * row per SKU; saving the same SKU again replaces its row. Reads use readable connections without
 * the lock, while every write holds one shared lock. Rows whose stored JSON cannot be parsed are
 * skipped on read.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import net.vallara.internal.service.support.Logger;
import net.vallara.internal.service.support.ServiceUtils;
import net.vallara.service.purchase.PurchaseItem;
import net.vallara.service.purchase.PurchaseRecord;
import net.vallara.service.purchase.SubscriptionRecord;

final class PaymentDatabase {
    private final Logger logger = new Logger(PaymentDatabase.class.getSimpleName());
    /**
     * Serialises the three write methods; reads do not take it.
     */
    private final Object lock = new Object();

    private final SQLiteOpenHelper dbHelper;

    PaymentDatabase(Context context) {
        // Version 1 with empty onCreate and onUpgrade leaves all schema work to onOpen.
        this.dbHelper = new SQLiteOpenHelper(context, "acb_service_iap.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            // Runs on every open, and IF NOT EXISTS makes every run after the first do nothing, so
            // tables missing from an existing file are still created.
            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);

                // `sku` is the primary key of both tables, which is what lets REPLACE INTO
                // overwrite a SKU's earlier row.
                String[] arr = {
                        "CREATE TABLE IF NOT EXISTS `payment`" +
                                " (" +
                                "`sku` TEXT NOT NULL,"  +
                                "`state` TEXT NOT NULL," +
                                "`item_type` TEXT NOT NULL," +
                                "`purchase_info` TEXT NOT NULL," +
                                "`signature` TEXT NOT NULL," +
                                "`google_account` TEXT NOT NULL," +
                                "`google_event_id` INTEGER NOT NULL," +
                                "`last_verify_time` INTEGER NOT NULL," +
                                "PRIMARY KEY (`sku`)" +
                                ")",
                        "CREATE TABLE IF NOT EXISTS `payment_detail`" +
                                " (" +
                                "`sku` TEXT NOT NULL PRIMARY KEY," +
                                "`data` TEXT NOT NULL" +
                                ")"
                };

                for (String sql : arr) {
                    logger.log("exec:", sql);
                    db.execSQL(sql);
                }
            }
        };
    }

    /**
     * Builds a record from the cursor's current row, looking columns up by name so column order
     * does not matter. Throws JSONException when purchase_info is not valid JSON. The state column
     * must hold a VerifyState constant name, since valueOf throws IllegalArgumentException
     * otherwise.
     */
    private PurchaseRecord readPurchase(Cursor cursor) throws JSONException {
        String purchase = cursor.getString(cursor.getColumnIndex("purchase_info"));
        JSONObject json = new JSONObject(purchase);

        String type = cursor.getString(cursor.getColumnIndex("item_type"));
        String signature = cursor.getString(cursor.getColumnIndex("signature"));
        String googleAccount = cursor.getString(cursor.getColumnIndex("google_account"));
        long googleEventID = cursor.getLong(cursor.getColumnIndex("google_event_id"));
        PurchaseRecord record = new PurchaseRecord(type, json, purchase, signature, googleAccount, googleEventID);
        record.setLastVerifyTime(cursor.getLong(cursor.getColumnIndex("last_verify_time")));
        record.setState(PurchaseItem.VerifyState.valueOf(cursor.getString(cursor.getColumnIndex("state"))));
        return record;
    }

    ArrayList<PurchaseRecord> getAllPurchases() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM `payment`", new String[0]);

        ArrayList<PurchaseRecord> list = new ArrayList<>();
        // An empty table gives an empty list; a row that fails to parse is left out while the rest
        // are kept.
        if (cursor.moveToFirst()) {
            do {
                try {
                    list.add(readPurchase(cursor));
                } catch (JSONException e) {
                    //skip
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Returns null when no row exists for the SKU; reads only the state column, so no JSON is
     * parsed.
     */
    PurchaseItem.VerifyState getPurchaseState(String sku) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT `state` FROM `payment` WHERE `sku`=?", new String[]{sku});
        PurchaseItem.VerifyState state = null;
        if (cursor.moveToFirst()) {
            String stateString = cursor.getString(cursor.getColumnIndex("state"));
            state = PurchaseItem.VerifyState.valueOf(stateString);
        }

        cursor.close();
        return state;
    }

    /**
     * Null both when the SKU has no row and when its purchase_info cannot be parsed.
     */
    PurchaseRecord getPurchase(String sku) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM `payment` WHERE `sku`=?", new String[]{sku});
        PurchaseRecord record = null;
        if (cursor.moveToFirst()) {
            try {
                record = readPurchase(cursor);
            } catch (JSONException e) {
                record = null;
                e.printStackTrace();
            }
        }
        cursor.close();
        return record;
    }

    /**
     * Values are bound by position to the table's eight columns. Null signature, signed data or
     * checksum become empty strings to meet the NOT NULL constraints, and REPLACE INTO overwrites
     * any earlier row for the same SKU.
     */
    void savePurchase(PurchaseRecord record, PurchaseItem.VerifyState state) {
        Object[] args = new Object[]{
                record.getProductId(),
                state.toString(),
                record.getType(),
                ServiceUtils.firstNonNull(record.getSignature(), ""),
                ServiceUtils.firstNonNull(record.getSignedData(), ""),
                ServiceUtils.firstNonNull(record.getChecksum(), ""),
                record.getReceivedTime(),
                record.getVerifiedTime(),
        };

        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("REPLACE INTO `payment` VALUES(?,?,?,?,?,?,?,?)", args);
        }
    }

    /**
     * Removes the SKU from both tables inside one locked block, so a save through the same lock
     * cannot land between the two deletes.
     */
    void deletePurchase(String sku) {
        synchronized (lock) {
            String[] sqls = {
                    "DELETE FROM `payment` WHERE `sku`=?",
                    "DELETE FROM `payment_detail` WHERE `sku`=?"
            };
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            for (String sql : sqls) {
                SQLiteStatement statement = db.compileStatement(sql);
                statement.bindString(1, sku);
                statement.executeUpdateDelete();
            }
        }
    }

    /**
     * Maps each SKU to its parsed details; rows whose data is not valid JSON are skipped, and an
     * empty table gives an empty map.
     */
    HashMap<String, SubscriptionRecord> getAllDetails() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM `payment_detail`", new String[0]);
        HashMap<String, SubscriptionRecord> map = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                String sku = cursor.getString(cursor.getColumnIndex("sku"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                try {
                    map.put(sku, new SubscriptionRecord(new JSONObject(data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());

        }

        cursor.close();
        return map;
    }

    /**
     * Keeps one row per SKU; saving again replaces the stored data.
     */
    void saveDetail(String sku, SubscriptionRecord details) {
        Object[] args = new Object[]{sku, details.getData()};
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("REPLACE INTO `payment_detail` VALUES(?,?)", args);
        }
    }
}
