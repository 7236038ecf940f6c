/*
 * Static helpers that record, list and delete pending order ids in the order_info table of
 * BnPayDBOpenHelper. Every method is synchronized on the class and opens the database through a
 * new helper on each call. Errors are caught, logged and turned into false, a partial list or no
 * action.
 */
package com.jaltano.bnsmallsdk.database.bn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BnPayOrderService {

    private static void showLog(String msg){
        SmallLog.show("BnPayOrderService",msg);
    }


    /**
     * Returns false without inserting when no user id is set. After that it returns true whatever
     * db.insert reports, and false only if an exception is thrown.
     */
    public static synchronized boolean insertAll(Context context,String order_id){
        try {
            if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
                return false;
            }
            BnPayDBOpenHelper bhelper = new BnPayDBOpenHelper(context);
            SQLiteDatabase db = bhelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("order_id", order_id);
            // The time in milliseconds goes into a VARCHAR column.
            cv.put("time",System.currentTimeMillis());
            showLog("insert order data "+order_id);
            db.insert("order_info", null, cv);
            return true;
        }catch (Exception e){
            showLog("insert order error: "+e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On error it returns whatever ids were read before the failure, possibly none.
     */
    public static synchronized List<String> getOrderList(Context context){
        List<String> orderList = new ArrayList<>();
        try {
            BnPayDBOpenHelper bhelper = new BnPayDBOpenHelper(context);
            SQLiteDatabase db = bhelper.getWritableDatabase();
            String sql = "select * from order_info";
            Cursor cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()){
                int index = cursor.getColumnIndex("order_id");
                String order_id = cursor.getString(index);
                showLog("bnPayOrderDBEntity order data:"+order_id);
                orderList.add(order_id);
            }
            // The query has no ORDER BY, so this only reverses the order SQLite returned the rows
            // in.
            Collections.reverse(orderList);
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return orderList;
    }


    /**
     * A null or empty list does nothing. An exception stops the remaining deletions, while earlier
     * ones stay done.
     */
    public static synchronized void deleteOrder(Context context, List<String> orderIds){
        try {
            if (null==orderIds||orderIds.size()<1){
                return;
            }
            for (int i = 0; i < orderIds.size(); i++) {
                String order = orderIds.get(i);
                BnPayDBOpenHelper bhelper = new BnPayDBOpenHelper(context);
                SQLiteDatabase db = bhelper.getWritableDatabase();
                String whereClause = "order_id=?";
                // Removes every row with this id, so duplicate inserts of one order go together.
                db.delete("order_info", whereClause, new String[]{order});
            }
        }catch (Exception e){
            showLog("delete order error: "+e.getMessage());
            e.printStackTrace();
        }
    }


}
