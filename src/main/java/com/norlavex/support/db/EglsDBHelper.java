/*
 * Creates and upgrades one SQLite table of purchase-order records, with the table name chosen per
 * helper instance. The constructor stores the name, and onCreate and onUpgrade pass it to
 * createTable. createTable picks one of three builders by that name, and each builder issues the
 * same column layout keyed on egls_order_id.
 */
package com.norlavex.support.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EglsDBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file and calls
	 * onUpgrade when the stored one is lower.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Set once by the constructor. The name is concatenated directly into every CREATE and DROP
	 * statement.
	 */
	private String tableName = null;
	
	/**
	 * Constructor
	 */
	EglsDBHelper(Context context, String dbName, String tableName) {
		super(context, dbName, null, DATABASE_VERSION);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, tableName);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When the version rises, for example from 1 to 2, the table is dropped and rebuilt empty,
		// so every stored order row is lost. Nothing here runs when the version is the same or
		// lower.
		if (newVersion > oldVersion) {
			dropTable(db, tableName);
			createTable(db, tableName);
		}		
	}
	
	private void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	
	private void createTable(SQLiteDatabase db, String tableName) {
		// A name other than these three matches no branch, so no table is created and no table
		// exists for later statements.
		if (tableName.equals("google_play")) {
			createGooglePlayTable(db, tableName);
		} else if (tableName.equals("mycard")) {
			createMycardTable(db, tableName);
		} else if (tableName.equals("one_store")) {
			createOneStoreTable(db, tableName);	
		}
	}
	
	private void createGooglePlayTable(SQLiteDatabase db, String tableName) {
		// egls_order_id is NOT NULL and the primary key, so a second row with the same order id is
		// rejected unless the insert asks for replace or ignore. Every other column is nullable
		// VARCHAR.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + 
				"(" 
                    + "app_id VARCHAR, " 
                    + "cp_order_id VARCHAR, " 
					+ "egls_order_id VARCHAR NOT NULL, "
					+ "channel_order_id VARCHAR, "
					+ "purchase_cost VARCHAR, " 
					+ "purchase_product VARCHAR, "
					+ "purchase_signature VARCHAR, "
					+ "purchase_token VARCHAR, "
					+ "purhase_time VARCHAR, "
					+ "purchase_data VARCHAR, "
					+ "extra_1 VARCHAR, "
					+ "extra_2 VARCHAR, "
					+ "extra_3 VARCHAR, "
					+ "extra_4 VARCHAR, "
					+ "extra_5 VARCHAR, "
					+ "PRIMARY KEY (egls_order_id))");			
	}
	
	private void createMycardTable(SQLiteDatabase db, String tableName) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + 
				"(" 
                    + "app_id VARCHAR, " 
                    + "cp_order_id VARCHAR, " 
					+ "egls_order_id VARCHAR NOT NULL, "
					+ "channel_order_id VARCHAR, "
					+ "purchase_cost VARCHAR, " 
					+ "purchase_product VARCHAR, "
					+ "purchase_signature VARCHAR, "
					+ "purchase_token VARCHAR, "
					+ "purhase_time VARCHAR, "
					+ "purchase_data VARCHAR, "
					+ "extra_1 VARCHAR, "
					+ "extra_2 VARCHAR, "
					+ "extra_3 VARCHAR, "
					+ "extra_4 VARCHAR, "
					+ "extra_5 VARCHAR, "
					+ "PRIMARY KEY (egls_order_id))");
	}
	
	private void createOneStoreTable(SQLiteDatabase db, String tableName) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + 
				"(" 
                    + "app_id VARCHAR, " 
                    + "cp_order_id VARCHAR, " 
					+ "egls_order_id VARCHAR NOT NULL, "
					+ "channel_order_id VARCHAR, "
					+ "purchase_cost VARCHAR, " 
					+ "purchase_product VARCHAR, "
					+ "purchase_signature VARCHAR, "
					+ "purchase_token VARCHAR, "
					+ "purhase_time VARCHAR, "
					+ "purchase_data VARCHAR, "
					+ "extra_1 VARCHAR, "
					+ "extra_2 VARCHAR, "
					+ "extra_3 VARCHAR, "
					+ "extra_4 VARCHAR, "
					+ "extra_5 VARCHAR, "
					+ "PRIMARY KEY (egls_order_id))");		
	}
	



}
