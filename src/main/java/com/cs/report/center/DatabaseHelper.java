package com.cs.report.center;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public final static String DB_NAME = "reportcenter.db";

	protected DatabaseHelper(Context context){
		super(context, DB_NAME, null, 1);
	}
	
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE datalist" 
                            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, request TEXT, time INTEGER(13))");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
