/*
 * Creates and migrates the SDK's SQLite database. onCreate builds eight tables and then three
 * triggers that mirror each insert, update and delete on ADDownloadedTable into ADFileTable, keyed
 * by campaignID. createTable maps a table name to its fixed create statement. onUpgrade runs
 * fall-through steps that drop, rebuild or alter tables from the installed version onward, and
 * migrateDownloadedTable moves rows into the createAdDownloadedTable layout through a temporary
 * table and a rename.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context)
    {
        // Raising this version number makes the framework call onUpgrade with that number as
        // newVersion, and the switch there is keyed on oldVersion.
        super(context,"dorrarex_db",null,4);
    }

    /**
     * Builds the ADDownloadedTable layout used only during migration, under a name the caller
     * gives; it has columns such as mp4DisplayUrl and displayZipUrl that the statement in
     * createTable does not. The name is joined straight into the SQL, so it must be a plain
     * identifier.
     */
    private void createAdDownloadedTable(SQLiteDatabase db,String tableName){
        db.execSQL("create table  "+tableName+" (campaignID TEXT UNIQUE," +
                "creativeID TEXT," +
                "mp4DisplayUrl varchar(200)," +
                "endCardURL varchar(200),"+
                "expireTime Integer,"+
                "videoSize Integer,"+
                "videoWidth Integer,"+
                "videoHeight Integer,"+
                "score Integer,"+
                "displayZipUrl varchar(200),"+
                "createTime Integer,"+
                "endCardFileSize Integer,"+
                "displayZipMD5 varchar(200),"+
                "mp4URL varchar(200),"+
                "endCardMD5 varchar(200),"+
                "videoMD5 varchar(200)," +
                "displayZipFileSize Integer," +
                "playCount Integer," +
                "ifCanPlay Integer," +
                "actionType Integer," +
                "iecOrientionType Integer," +
                "impressionTrackingUrl varchar(200)," +
                "clickTrackingUrl varchar(200)," +
                "requestID varchar(200)," +
                "ifClientTracking Integer," +
                "actionURL varchar(2000)," +
                "autorotation boolean"+
                ")");
    }

    /**
     * After each insert into ADDownloadedTable, adds an ADFileTable row with the new campaignID,
     * creativeID and both MD5 values; ADFileTable must exist by then, or the insert into
     * ADDownloadedTable fails with it.
     */
    void createFileInsertTrigger(SQLiteDatabase db){
        db.execSQL("create trigger flie_insert after insert on ADDownloadedTable begin insert into ADFileTable(campaignID,creativeID,videoMD5,endCardMD5) values (new.campaignID,new.creativeID,new.videoMD5,new.endCardMD5); end;");
    }

    /**
     * Removes the ADFileTable row whose campaignID matches the deleted row, so the two tables drop
     * a campaign together.
     */
    void createFileDeleteTrigger(SQLiteDatabase db){
        db.execSQL("create trigger file_delete after delete on ADDownloadedTable for each row begin delete from ADFileTable where campaignID=old.campaignID; end;");
    }
    /**
     * Copies the new MD5 values, matched on the old campaignID; an update that changes campaignID
     * leaves ADFileTable holding the old id.
     */
    void createFileUpdateTrigger(SQLiteDatabase db){
        db.execSQL("create trigger flie_update after update on ADDownloadedTable begin update ADFileTable set videoMD5=new.videoMD5,endCardMD5=new.endCardMD5 where campaignID=old.campaignID; end;");
    }
    /**
     * Each statement is a plain create without IF NOT EXISTS, so calling this for a table that
     * already exists throws SQLiteException; an unknown name returns before execSQL and creates
     * nothing.
     */
    public void createTable(SQLiteDatabase db,String tableName){
        String sql="";
        switch (tableName){
            case "ADDownloadedTable":
                // Current download layout. campaignID is UNIQUE, so inserting a campaign already
                // present fails before the insert trigger runs.
                sql = "create table  ADDownloadedTable (" +
                        "campaignID TEXT UNIQUE," +
                        "creativeID TEXT," +
                        "expireTime Integer," +
                        "videoWidth Integer," +
                        "videoHeight Integer," +
                        "score Integer," +
                        "createTime Integer," +
                        "clickID varchar(200)," +
                        "impressionID varchar(200)," +
                        "videoURL varchar(200)," +
                        "videoMD5 varchar(200)," +
                        "endCardURL varchar(200)," +
                        "endCardMD5 varchar(200)," +
                        "playCount Integer," +
                        "actionType Integer," +
                        "ifClientTracking Integer," +
                        "iecOrientionType Integer," +
                        "marketName varchar(200)," +
                        "requestID varchar(200)," +
                        "actionURL varchar(2000)," +
                        "tpat varchar(4000)" +
                        ")";
                break;
            case "VideoADEventTable":
                sql = "create table  VideoADEventTable (" +
                        "campaignID TEXT," +
                        "creativeID TEXT," +
                        "eventID varchar(20)," +
                        "playID varchar(20)," +
                        "eventTime TEXT," +
                        "eventType Integer," +
                        "actionResult boolean," +
                        "eventVideoLength Integer," +
                        "duration Integer," +
                        "isMute boolean" +
                        ")";
                break;
            case "SplashADEventTable":
                sql = "create table  SplashADEventTable (" +
                        "campaignID TEXT ," +
                        "creativeID TEXT ," +
                        "eventID varchar(20)," +
                        "playID varchar(20)," +
                        "eventTime TEXT," +
                        "eventType Integer," +
                        "actionResult boolean" +
                        ")";
                break;
            case "BuryingPointTable":
                sql = "create table BuryingPointTable(" +
                        "type Integer," +
                        "timestamp varchar(20)," +
                        "duration varchar(20)," +
                        "info TEXT," +
                        "subType Integer" +
                        ")";
                break;
            case "ADFileTable":
                sql = "create table ADFileTable(" +
                        "campaignID TEXT UNIQUE,"+
                        "creativeID TEXT,"+
                        "videoMD5 varchar(200),"+
                        "endCardMD5 varchar(200)"+
                        ")";
                break;
            case "SaveExpose":
                sql = "create table SaveExpose(" +
                        "token varchar(200)," +
                        "exposeitem_json varchar(800)"+
                        ")";
                break;
            case "TrackingEventTable":
                sql = "create table  TrackingEventTable (" +
                        "campaignID TEXT," +
                        "creativeID TEXT," +
                        "playID varchar(20)," +
                        "eventTime TEXT," +
                        "eventType Integer," +
                        "adType Integer," +
                        "trackingURL varchar(500)," +
                        "clickid varchar(20)" +
                        ")";
                break;
            case "TrackingTable":
                sql = "create table  TrackingTable(" +
                        "time varchar(1000)," +
                        "trackingURL varchar(2000)" +
                        ")";
                break;
            default:
                return;

        }
        db.execSQL(sql);
    }

    /**
     * Tables come before triggers because a trigger needs ADDownloadedTable to exist, and its
     * bodies write to ADFileTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db,"ADDownloadedTable");
        createTable(db,"VideoADEventTable");
        createTable(db,"SplashADEventTable");
        createTable(db,"BuryingPointTable");
        createTable(db,"ADFileTable");
        createTable(db,"SaveExpose");
        createTable(db,"TrackingEventTable");
        createTable(db,"TrackingTable");
        createFileInsertTrigger(db);
        createFileDeleteTrigger(db);
        createFileUpdateTrigger(db);
    }

    /**
     * The cases fall through on purpose, so a lower case also runs every later step. The switch
     * reads oldVersion, so the upgrade starts at the step for the installed version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) { 
        // Example: oldVersion 2 migrates ADDownloadedTable, rebuilds the event and burying point
        // tables, creates TrackingEventTable, adds marketName, then runs case 4; oldVersion 3
        // starts at the marketName step and still reaches case 4.
        switch (oldVersion){

            // Empty case, so version 1 takes the same path as version 2.
            case 1:
            case 2:migrateDownloadedTable(db);
                db.execSQL("drop table if exists VideoADEventTable");
                db.execSQL("drop table if exists BuryingPointTable");

                createTable(db,"VideoADEventTable");
                createTable(db,"BuryingPointTable");
                // Created without a drop, so it must not already exist in databases at versions 1
                // or 2.
                createTable(db,"TrackingEventTable");
            // Alters whatever ADDownloadedTable exists at this point, then falls through to case
            // 4.
            case 3:addColumn(db, "ADDownloadedTable", "marketName", "varchar(200)");
            case 4:
                // Discards every cached download row. The drop also removes the table's triggers,
                // so they are recreated after the table. ADFileTable is rebuilt empty to match.
                // TrackingTable is created without a drop, so it must not already exist.
                db.execSQL("DROP TABLE ADDownloadedTable;");
                db.execSQL("drop table if exists ADFileTable");
                createTable(db,"ADDownloadedTable");
                createTable(db,"ADFileTable");
                createTable(db,"TrackingTable");
                createFileInsertTrigger(db);
                createFileDeleteTrigger(db);
                createFileUpdateTrigger(db);
                break;
            // Any oldVersion outside 1 to 4 leaves the schema as it is.
            default:break;
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * The framework's default refuses a downgrade by throwing, so opening with a lower version
     * than the stored one fails.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db,oldVersion,newVersion);

    }

    /**
     * The fourth argument is the column type, appended after the name: ("ADDownloadedTable",
     * "marketName", "varchar(200)") runs ALTER TABLE ADDownloadedTable ADD COLUMN marketName
     * varchar(200);
     */
    private void addColumn(SQLiteDatabase db, String table, String column, String columnName) {
        db.execSQL(" ALTER TABLE " + table + " ADD COLUMN " + column + " " + columnName + ";");
    }

    /**
     * Rebuilds ADDownloadedTable in the createAdDownloadedTable layout through
     * NewADDownloadedTable, copying rows when there are any, then restores the triggers that the
     * drop removed.
     */
    private void migrateDownloadedTable(SQLiteDatabase db){
        if (null == db)
            return;

        // The row count only decides whether rows are copied; the table is rebuilt either way.
        int count = 0;
        Cursor cursor = null;
        try {
            if (null != db) {
                cursor = db.query("ADDownloadedTable", null, null, null, null,
                        null, null);
                count = cursor.getCount();
            }
        } catch (Exception e) {
            count = 0;
        } finally{
            if(null != cursor){
                cursor.close();
            }
        }

        // Both branches create the same NewADDownloadedTable; only the non-empty branch copies
        // rows into it.
        if (0 != count) {
            createAdDownloadedTable(db,"NewADDownloadedTable");

            // copy the columns shared by the old and the new layout
            db.execSQL("INSERT INTO NewADDownloadedTable (" +
                    "campaignID," +
                    "creativeID," +
                    "mp4DisplayUrl," +
                    "endCardURL," +
                    "videoSize," +
                    "videoWidth," +
                    "videoHeight," +
                    "score," +
                    "displayZipUrl," +
                    "createTime," +
                    "endCardFileSize," +
                    "displayZipMD5," +
                    "mp4URL," +
                    "endCardMD5," +
                    "videoMD5," +
                    "displayZipFileSize," +
                    "playCount," +
                    "ifCanPlay," +
                    "actionType," +
                    "iecOrientionType," +
                    "autorotation" +
                    ") SELECT " +
                    "campaignID," +
                    "creativeID," +
                    "mp4DisplayUrl," +
                    "endCardURL," +
                    "videoSize," +
                    "videoWidth," +
                    "videoHeight," +
                    "score," +
                    "displayZipUrl," +
                    "createTime," +
                    "endCardFileSize," +
                    "displayZipMD5," +
                    "mp4URL," +
                    "endCardMD5," +
                    "videoMD5," +
                    "displayZipFileSize," +
                    "playCount," +
                    "ifCanPlay," +
                    "actionType," +
                    "iecOrientionType," +
                    "autorotation" +
                    " FROM ADDownloadedTable;");
        } else {
            createAdDownloadedTable(db,"NewADDownloadedTable");
        }

        // Dropping the old table also drops its three triggers, which is why they are created
        // again after the rename.
        db.execSQL("DROP TABLE ADDownloadedTable;");
        db.execSQL("ALTER TABLE NewADDownloadedTable RENAME TO ADDownloadedTable;");

        createFileInsertTrigger(db);
        createFileDeleteTrigger(db);
        createFileUpdateTrigger(db);

    }

}
