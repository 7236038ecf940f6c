/*
 * Keeps Google Play orders that are paid but not yet delivered by the server, as rows in one
 * SQLite table. Orders can be inserted, have one column changed, be deleted by order id or
 * purchase token, and be queried by either or both. Each public method is synchronized, but only
 * on its own instance, and each instance opens the database through its own helper. Database
 * errors are caught and logged in every method: writes fail silently, and a failed query returns
 * an empty list.
 */
package com.jaltano.bnsmallsdk.database.buy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play 已付款、尚未通知服务端发货的订单，存在本地表 order_info 中
 * <p>
 * 每行：status 订单状态，user_id 用户，order_id 平台订单号，product_id 商品ID，number 已重发通知的次数，
 * amount 金额，currency 币种，product_type 商品类型（inapp），token 购买凭证 purchaseToken，time 保存时间（秒）
 */
public class GooglePersonService {

    private static final String TABLE = "order_info";

    /**
     * Built from the application context so the helper never holds on to an Activity.
     */
    private final GooglePayDBOpenHelper helper;

    public GooglePersonService(Context context) {
        helper = new GooglePayDBOpenHelper(context.getApplicationContext());
    }

    private static void showLog(String msg) {
        SmallLog.show("GooglePersonService", msg);
    }

    /**
     * The table has no key or unique constraint, so saving the same order twice gives two rows.
     * payload is stored in the token column.
     */
    public synchronized void save(int status, String userID, String orderID, String productID, int number,
                                  String amount, String currency, String productType, String payload, long time) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            cv.put("user_id", userID);
            cv.put("order_id", orderID);
            cv.put("product_id", productID);
            cv.put("number", number);
            cv.put("amount", amount);
            cv.put("currency", currency);
            cv.put("product_type", productType);
            cv.put("token", payload);
            cv.put("time", time);
            showLog("save order " + orderID);
            db.insert(TABLE, null, cv);
        } catch (Exception e) {
            showLog("save order error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 把 whereKey 等于 whereValue 的行的 key 列改为 value，列名来自代码
     */
    public synchronized void update(String key, String value, String whereKey, String whereValue) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(key, value);
            // Only whereValue is bound as an argument; key and whereKey are concatenated into the
            // SQL. value is bound as text, but SQLite's INTEGER affinity stores numeric text as a
            // number, so update("number", "2", "order_id", id) stores 2. If no row matches,
            // nothing changes.
            db.update(TABLE, cv, whereKey + "=?", new String[]{whereValue});
        } catch (Exception e) {
            showLog("update order error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with this order_id, because duplicates are possible.
     */
    public synchronized void delete(String orderID) {
        deleteWhere("order_id", orderID);
    }

    public synchronized void deleteToken(String purchaseToken) {
        deleteWhere("token", purchaseToken);
    }

    /**
     * Not synchronized itself; its callers delete and deleteToken hold the lock.
     */
    private void deleteWhere(String column, String value) {
        try {
            helper.getWritableDatabase().delete(TABLE, column + "=?", new String[]{value});
            showLog("delete order by " + column);
        } catch (Exception e) {
            showLog("delete order by " + column + " error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 查出 table 中 order_id 和 token 都相符的行，每行一个 列名->值 的 Map；
     * 为空的 orderID 或 purchaseToken 不作条件，两个都为空时返回全部订单
     */
    public synchronized List<Map<String, Object>> checkInfo(String table, String orderID, String purchaseToken) {
        // Example: orderID "A" and an empty token give "select * from order_info where order_id=?"
        // with args ["A"]; both empty give "select * from order_info" and every row comes back.
        // table is concatenated, so callers must pass a real table name.
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(orderID)) {
            conditions.add("order_id=?");
            args.add(orderID);
        }
        if (!TextUtils.isEmpty(purchaseToken)) {
            conditions.add("token=?");
            args.add(purchaseToken);
        }
        String sql = "select * from " + table;
        if (!conditions.isEmpty()) {
            sql += " where " + TextUtils.join(" and ", conditions);
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // the table holds only INTEGER and text columns (a null reads as null)
                    row.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER
                            ? (Object) cursor.getLong(i) : cursor.getString(i));
                }
                list.add(row);
            }
            // Reached only when the whole loop succeeds; on an exception the partly filled list is
            // still returned.
            cursor.close();
        } catch (Exception e) {
            showLog("check order error: " + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Opens bn_google_pay.db and creates order_info on first use.
     */
    private static class GooglePayDBOpenHelper extends SQLiteOpenHelper {

        private static final String DBNAME = "bn_google_pay.db";

        private static final int DB_VERSION = 1;        //1存储订单数据

        GooglePayDBOpenHelper(Context context) {
            super(context, DBNAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // No primary key, so rows can only be told apart by their column values.
            String sql = "CREATE TABLE " + TABLE + "( status INTEGER , user_id VARCHAR(100) , order_id VARCHAR(100) ,"
                    + " product_id VARCHAR(100) , number INTEGER , amount VARCHAR(50) , currency VARCHAR(20) ,"
                    + " product_type VARCHAR(20) , token TEXT , time INTEGER )";
            sqLiteDatabase.execSQL(sql);
        }

        /**
         * Does nothing, so raising DB_VERSION alone leaves an existing table's schema as it was.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }
}
