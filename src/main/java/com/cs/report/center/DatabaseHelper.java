package com.cs.report.center;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public final static String DB_NAME = "reportcenter.db";

	protected DatabaseHelper(){
		super(null, (String)null, 0, (SQLiteDatabase.OpenParams)null);
	}
	
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE datalist" 
                            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, request TEXT, time INTEGER(13))");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
