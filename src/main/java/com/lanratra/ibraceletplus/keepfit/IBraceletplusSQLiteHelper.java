/*
 * Keeps the app's four tables in one SQLite file behind a single process-wide helper. init creates
 * the helper and getInstance hands it out; getInstance returns null before init has run. A run is
 * written as one run_record row, inserted once and then overwritten with new totals. Its track is
 * appended to run_history and read back in insertion order. queryLastRunRecord finds the run with
 * the highest numeric runid.
 */
package com.lanratra.ibraceletplus.keepfit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanratra.ibraceletplus.keepfit.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.keepfit.bean.RunHistoryItem;
import com.lanratra.ibraceletplus.keepfit.bean.RunRecordItem;

import java.util.ArrayList;

/**
 * The app's database: running data (key/value settings), runs and their tracks, and the paired
 * bracelet. One instance, opened by KeepfitApplication through init.
 */
public class IBraceletplusSQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ibraceletplus.db";
    private static final int DB_VERSION = 1;

    /**
     * Set only by init; each call to init replaces it with a new helper.
     */
    private static IBraceletplusSQLiteHelper instance;

    private IBraceletplusSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized void init(Context context) {
        // Uses the application context, so the helper never keeps an activity alive.
        instance = new IBraceletplusSQLiteHelper(context.getApplicationContext());
    }

    public static IBraceletplusSQLiteHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, so there is at most one value per key.
        db.execSQL("CREATE TABLE running_data (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE ble_device_info (address TEXT)");
        // runid is a TEXT primary key, so a second insert with the same runid fails.
        db.execSQL("CREATE TABLE run_record (runid TEXT PRIMARY KEY, addtimestamp INTEGER, timezone TEXT,"
                + " macid TEXT, uid TEXT, mid TEXT, type INTEGER, finish INTEGER, totaldistance REAL,"
                + " totaltime INTEGER, totalcalories REAL, pace INTEGER, heartrateavg INTEGER,"
                + " heartratemax INTEGER, totalstep INTEGER, hasheart INTEGER, hasstep INTEGER)");
        // id is AUTOINCREMENT, so its order is the order in which rows were inserted;
        // queryRunHistory sorts on it.
        db.execSQL("CREATE TABLE run_history (id INTEGER PRIMARY KEY AUTOINCREMENT, runid TEXT,"
                + " addtimestamp INTEGER, latitude REAL, longitude REAL, altitude REAL, direction REAL,"
                + " radius REAL, speed REAL, satellite INTEGER, loctype INTEGER, heartrate INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getRunningData(String key, String defaultValue) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM running_data WHERE key = ?", new String[]{key})) {
            // If the key has no row, or its value is NULL, defaultValue is returned.
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : defaultValue;
        }
    }

    public BleDeviceItem getBleDeviceInfo() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT address FROM ble_device_info", null)) {
            // An empty table means no bracelet is paired, and the method returns null; only the
            // first row the query yields is read.
            if (!c.moveToFirst()) {
                return null;
            }
            BleDeviceItem item = new BleDeviceItem();
            item.setBleDeviceAddress(c.getString(0));
            return item;
        }
    }

    public void insertRunRecord(RunRecordItem item) {
        // Starts from the same totals that updateRunRecord writes, then adds the identity columns
        // that are set only here.
        ContentValues cv = runTotals(item);
        cv.put("runid", item.getRunid());
        cv.put("timezone", item.getTimezone());
        cv.put("macid", item.getMacid());
        cv.put("uid", item.getUid());
        cv.put("mid", item.getMid());
        cv.put("type", item.getType());
        // If the runid already exists, SQLiteDatabase.insert returns -1 instead of throwing, and
        // the existing row stays as it was.
        getWritableDatabase().insert("run_record", null, cv);
    }

    /** Overwrites the totals of the run with the item's runid. */
    public void updateRunRecord(RunRecordItem item) {
        // Writes only the runTotals columns, so timezone, macid, uid, mid and type keep their
        // inserted values. A runid with no row updates zero rows and inserts nothing.
        getWritableDatabase().update("run_record", runTotals(item), "runid = ?", new String[]{item.getRunid()});
    }

    /**
     * Collects the columns that change while a run is in progress, including addtimestamp; it is
     * shared by insert and update so both write them the same way.
     */
    private ContentValues runTotals(RunRecordItem item) {
        ContentValues cv = new ContentValues();
        cv.put("addtimestamp", item.getAddtimestamp());
        cv.put("finish", item.getFinish());
        cv.put("totaldistance", item.getTotaldistance());
        cv.put("totaltime", item.getTotaltime());
        cv.put("totalcalories", item.getTotalcalories());
        cv.put("pace", item.getPace());
        cv.put("heartrateavg", item.getHeartrateavg());
        cv.put("heartratemax", item.getHeartratemax());
        cv.put("totalstep", item.getTotalstep());
        cv.put("hasheart", item.getHasheart());
        cv.put("hasstep", item.getHasstep());
        return cv;
    }

    /** The run started last, or null when there is none. */
    public RunRecordItem queryLastRunRecord() {
        // The CAST orders runids by number: "10" comes after "9", whereas text ordering would put
        // "9" first. The cursor indexes read below must match the order of this SELECT list.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT runid, type, finish, totaldistance, totaltime,"
                + " totalcalories, pace, heartrateavg, heartratemax, totalstep, hasheart, hasstep"
                + " FROM run_record ORDER BY CAST(runid AS INTEGER) DESC LIMIT 1", null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            RunRecordItem item = new RunRecordItem();
            // addtimestamp, timezone, macid, uid and mid are not selected, so they keep their
            // default values in the returned item.
            item.setRunid(c.getString(0));
            item.setType(c.getInt(1));
            item.setFinish(c.getInt(2));
            item.setTotaldistance(c.getFloat(3));
            item.setTotaltime(c.getInt(4));
            item.setTotalcalories(c.getFloat(5));
            item.setPace(c.getInt(6));
            item.setHeartrateavg(c.getInt(7));
            item.setHeartratemax(c.getInt(8));
            item.setTotalstep(c.getInt(9));
            item.setHasheart(c.getInt(10));
            item.setHasstep(c.getInt(11));
            return item;
        }
    }

    public void insertRunHistory(RunHistoryItem item) {
        ContentValues cv = new ContentValues();
        cv.put("runid", item.getRunid());
        cv.put("addtimestamp", item.getAddtimestamp());
        cv.put("latitude", item.getLatitude());
        cv.put("longitude", item.getLongitude());
        cv.put("altitude", item.getAltitude());
        cv.put("direction", item.getDirection());
        cv.put("radius", item.getRadius());
        cv.put("speed", item.getSpeed());
        cv.put("satellite", item.getSatellite());
        cv.put("loctype", item.getLocType());
        cv.put("heartrate", item.getHeartrate());
        getWritableDatabase().insert("run_history", null, cv);
    }

    /** The run's fixes in the order they were inserted. */
    public ArrayList<RunHistoryItem> queryRunHistory(String runid) {
        // A runid with no points gives an empty list, never null.
        ArrayList<RunHistoryItem> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT addtimestamp, latitude, longitude, altitude, direction,"
                + " radius, speed, satellite, loctype, heartrate FROM run_history WHERE runid = ? ORDER BY id",
                new String[]{runid})) {
            while (c.moveToNext()) {
                RunHistoryItem item = new RunHistoryItem();
                // Filled from the argument, because runid is not selected.
                item.setRunid(runid);
                item.setAddtimestamp(c.getLong(0));
                item.setLatitude(c.getDouble(1));
                item.setLongitude(c.getDouble(2));
                item.setAltitude(c.getDouble(3));
                item.setDirection(c.getFloat(4));
                item.setRadius(c.getFloat(5));
                item.setSpeed(c.getFloat(6));
                item.setSatellite(c.getInt(7));
                item.setLocType(c.getInt(8));
                item.setHeartrate(c.getInt(9));
                list.add(item);
            }
        }
        return list;
    }
}
