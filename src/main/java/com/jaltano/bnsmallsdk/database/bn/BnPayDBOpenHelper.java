/*
 * Opens the "bn_pay.db" SQLite database at version 1, whose order_info table stores order ids with
 * a time column.
 */
package com.jaltano.bnsmallsdk.database.bn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BnPayDBOpenHelper extends SQLiteOpenHelper {

    private static String DBNAME="bn_pay.db";

	private static int DB_VERSION = 1;		//1存储订单数据

	public BnPayDBOpenHelper(Context context) {
		super(context, DBNAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String sql = "CREATE TABLE order_info( order_id varchar(100) , time VARCHAR(100) )";
		sqLiteDatabase.execSQL(sql);
	}

	/**
	 * Empty, so raising DB_VERSION would leave existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}
}
