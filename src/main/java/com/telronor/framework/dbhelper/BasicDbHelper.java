/*
 * Opens a SQLite database named "framework.db" at schema version 2 and defines five tables:
 * articles, an article-to-feed map, feeds, galleries and settings. The platform helper calls
 * onCreate to build the tables and onUpgrade to drop and rebuild all of them, so an upgrade
 * discards every stored row before DataUtils is told. Both database getters hold the class lock
 * while opening. If the helper's own open throws SQLiteException, they open the file named by the
 * constructor's second argument directly. The writable handle is cached and reused while open, but
 * the readable one is fetched anew on each call.
 */
package com.telronor.framework.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class BasicDbHelper extends SQLiteOpenHelper
{
    protected static final String TAG = "BasicDbHelper";
    
    private static final String ARTICLES_DATABASE_TABLE = "ARTICLES";
    /**
     * The %s is filled with the table name by String.format in onCreate, and every table gets an
     * autoincrement _id key.
     */
    private static final String ARTICLES_CREATE = 
        "create table if not exists %s(" +
        "_id integer primary key autoincrement, " +
        "articleId text not null," +
        "title text," +
        "category text," +
        "description text," +
        "link text not null," +
        "imageUrl text," +
        "timeStamp text," +
        "content text," +
    	"localImagePath text," +
    	"related text, " +
    	"author text, " +
    	"email text, " +
    	"isFavorite text"+");";

    private static final String ATOFMAP_DATABASE_TABLE = "ATOFMAP";
    /**
     * Flags such as paid, isNodequeue and isHotTopic are stored as not-null text, not as integers.
     */
    private static final String ATOFMAP_CREATE = 
        "create table if not exists %s(" +
        "_id integer primary key autoincrement, " +
        "articleId text not null," +
        "timeStamp text," +
        "feedId text not null," +
        "paid text not null," +
        "orderInQueue long," +
        "isNodequeue text not null," +
        "isHotTopic text not null"+");";

    
    private static final String FEEDS_DATABASE_TABLE = "FEEDS";
    private static final String FEEDS_CREATE = 
        "create table if not exists %s(" +
        "_id integer primary key autoincrement, " +
        "feedId text not null," +
        "title text not null," +
        "url text not null," +
        "articleUrl text not null," +
        "showInFrontPage text not null," +
        "paid text not null," +
        "isNodequeue text not null," +
        "isHotTopic text not null," +
        "parentId text," +
        "itemsPerFront text not null," +
        "itemsPerCategory text not null," +
        "itemOrder long not null"+");";

    private static final String GALLERIES_DATABASE_TABLE = "GALLERIES";
    private static final String GALLERIES_CREATE = 
        "create table if not exists %s(" +
        "_id integer primary key autoincrement, " +
        "guid text not null," +
        "title text not null," +
        "url text not null," +
        "pubDate text not null," +
        "email text," +
        "imageUrl text not null," +
        "related text," +
        "imageLocalPath text"+");";
    
    private static final String SETTINGS_DATABASE_TABLE = "SETTINGS";
    /**
     * Only name is required; value, parent and setOrder may be null, and setOrder is text, so it
     * sorts as a string.
     */
    private static final String SETTINGS_CREATE = 
        "create table if not exists %s(" +
        "_id integer primary key autoincrement, " +
        "name text not null, " +
        "value text, " +
        "parent text, " +
        "setOrder text "+");";

    /**
     * Shared by calls to getWritableDatabase and replaced when it is null or has been closed.
     */
    private SQLiteDatabase writableDatabase = null;
    
    protected final Context context;
    protected final String appName;

 
    
    /**
     * tableName is only used as the file name for the fallback opens in both getters.
     */
    public BasicDbHelper(Context ctx, String tableName)
    {
        
      // Raising this version above the one already on the device makes the platform call
      // onUpgrade, which wipes all five tables.
      super(ctx, "framework.db", null, 2);
      context = ctx;
      appName = tableName;
      
      
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(String.format(ARTICLES_CREATE,ARTICLES_DATABASE_TABLE));
        db.execSQL(String.format(ATOFMAP_CREATE,ATOFMAP_DATABASE_TABLE));
        db.execSQL(String.format(FEEDS_CREATE,FEEDS_DATABASE_TABLE));
        db.execSQL(String.format(GALLERIES_CREATE,GALLERIES_DATABASE_TABLE));
        db.execSQL(String.format(SETTINGS_CREATE,SETTINGS_DATABASE_TABLE));
        
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	// The tables are dropped first because the create statements use "if not exists" and would
    	// otherwise keep the old columns.
    	db.execSQL("DROP TABLE IF EXISTS " + ARTICLES_DATABASE_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + ATOFMAP_DATABASE_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + FEEDS_DATABASE_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + GALLERIES_DATABASE_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_DATABASE_TABLE);
    	onCreate(db);
    	// Runs after the rebuild, so the tables are already empty and recreated.
    	DataUtils.onUpgrate(oldVersion, newVersion);
    }
    

    
    public synchronized SQLiteDatabase getWritableDatabase()
    {
    	// The class lock serialises opening across every helper instance, not just this one.
    	synchronized (BasicDbHelper.class) {
    		 if(writableDatabase == null || (writableDatabase != null && !writableDatabase.isOpen() )){
    			 try{
    				 writableDatabase = super.getWritableDatabase();
    			 }catch (SQLiteException e) {
    				 // fall back to opening the database file directly
    				 File dbFile = context.getDatabasePath(appName);
    				 // If this open also fails, its exception reaches the caller and the cached
    				 // field stays unchanged.
    				 writableDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
				}
    		 }
		
		}
    	// This runs outside the class lock on every call, including when the cached handle is
    	// reused.
    	writableDatabase.setLockingEnabled(false);
    	return writableDatabase;
    	
    }
    
    public synchronized SQLiteDatabase getReadableDatabase()
    {
    	SQLiteDatabase database = null;
    	
    	synchronized (BasicDbHelper.class) {
    		try{
    			// Not cached, so each call may return a separate handle that the caller owns.
    			database = super.getReadableDatabase();
    		} catch (SQLiteException e) {
    			// fall back to opening the database file directly
    			File dbFile = context.getDatabasePath(appName);
    			database = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
 		}
    		
    	}
    	database.setLockingEnabled(false);
    	return database;
    	
    }

}
