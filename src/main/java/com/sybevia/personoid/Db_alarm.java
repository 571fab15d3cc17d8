/*
 * Stores alarms in SQLite, with one row per alarm in the alarm table and one table per alarm,
 * named tone followed by the alarm id, holding that alarm's tone links. Callers insert an alarm
 * and its tone links, read rows back as Alarm_info objects, set the activated and skip flags, copy
 * an alarm with its tones, or delete an alarm and its tone table. Reads pick columns by position,
 * so the column order in onCreate must match every getInt index here and the Alarm_info
 * constructor's argument order. Methods that open the database close it before returning.
 */
package com.sybevia.personoid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Db_alarm extends SQLiteOpenHelper {

    /**
     * The database file and the alarm table share this name.
     */
    static String db_name = "alarm_info";
    static String table_alarm_info = db_name;
    static String table_ring_info = "ring_info";
    ArrayList<String> column_names = null;


    public Db_alarm(Context context){
        // The schema version is fixed at 1, and onUpgrade is empty, so raising this number would
        // change no table.
        super(context, db_name, null, 1);
    }

    /**
     * Column positions run 0 id, 1 description, 2 nap, 3 time_hrs, 4 time_mins, 5 repeat, 6 to 12
     * sunday to saturday, 13 volume, 14 snooze_duration, 15 auto_snooze, 16 max_snooze, 17
     * barrier, 18 vibrate, 19 force_wakeup, 20 flash, 21 speak_time, 22 hours_left, 23 mins_left,
     * 24 days_left, 25 in_mins, 26 activated, 27 skip; every positional read below depends on this
     * order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is unique id associated with every alarm
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table_alarm_info + " (" +
                "id INTEGER PRIMARY KEY," +
                " description TEXT," +
                " nap INTEGER," +
                "time_hrs INTEGER, " +
                "time_mins INTEGER, " +
                "repeat INTEGER, " +
                "sunday INTEGER, " +
                "monday INTEGER, " +
                "tuesday INTEGER, " +
                "wednesday INTEGER, " +
                "thursday INTEGER, " +
                "friday INTEGER, " +
                "saturday INTEGER," +
                "volume INTEGER, " +
                "snooze_duration INTEGER, " +
                "auto_snooze INTEGER, " +
                "max_snooze INTEGER, " +
                "barrier INTEGER, " +
                "vibrate INTEGER, " +
                "force_wakeup INTEGER," +
                "flash INTEGER," +
                "speak_time INTEGER, " +
                "hours_left INTEGER, " +
                "mins_left INTEGER, " +
                "days_left INTEGER, " +
                "in_mins INTEGER, " +
                "activated INTEGER, " +
                "skip INTEGER" +
                ");");
    }

    public void insert_alarm_info(int id, String description, int nap, int hrs,
                                    int mins, int repeat, int sat, int sun, int mon,
                                    int tue, int wed, int thu,
                                    int fri, int vol,
                                    int snooze_dur, int auto_snooze,
                                    int max_snooze, int barrier, int vibrate,

                                    int force_wakeup, int flash, int speak_time,
                                    int hours_left, int mins_left, int days_left,
                                    int in_mins, int activated){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        // Passing -1 leaves id out, so SQLite assigns one because an INTEGER PRIMARY KEY column
        // takes the rowid; duplicate uses this to get a fresh id.
        if(id != -1)
            cv.put("id", id);
        cv.put("description", description);
        cv.put("nap", nap);
        cv.put("time_hrs", hrs);
        cv.put("time_mins", mins);
        cv.put("repeat", repeat);
        cv.put("saturday", sat);
        cv.put("sunday", sun);
        cv.put("monday", mon);
        cv.put("tuesday", tue);
        cv.put("wednesday", wed);
        cv.put("thursday", thu);
        cv.put("friday", fri);
        cv.put("volume", vol);

        cv.put("snooze_duration", snooze_dur);
        cv.put("auto_snooze", auto_snooze);
        cv.put("max_snooze", max_snooze);
        cv.put("barrier", barrier);
        cv.put("vibrate", vibrate);
        cv.put("force_wakeup", force_wakeup);
        cv.put("flash", flash);
        cv.put("speak_time", speak_time);
        cv.put("hours_left", hours_left);
        cv.put("mins_left", mins_left);
        cv.put("days_left", days_left);
        cv.put("in_mins", in_mins);
        cv.put("activated", activated);

        // Skip always starts at 0, so a copied alarm does not carry over its source's skip value.
        cv.put("skip", 0);
        db.insert(table_alarm_info, null, cv);

        db.close();
    }

    public void tone_settings(int id, ArrayList<String> links){
        // if empty don't enter the data
        SQLiteDatabase db = this.getWritableDatabase();
        // One table per alarm; IF NOT EXISTS means a second call for the same id adds rows to the
        // existing links rather than replacing them.
        db.execSQL("CREATE TABLE IF NOT EXISTS tone" + id + " " +
                "(id INTEGER PRIMARY KEY, " +
                "links TEXT);");

        ContentValues cv = new ContentValues();
        // The same ContentValues is reused with only links set, so each insert gets a new id and
        // rows keep list order; an empty list leaves the table created but with no rows.
        for(int a = 0; a < links.size(); a++){
            cv.put("links", links.get(a));
            db.insert("tone" + id, null, cv);
        }
        db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Alarm_info[] ret_alarm_info(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordering by id makes array position follow ascending id.
        Cursor c = db.rawQuery("select * from " + table_alarm_info + " order by id", null);
        // The array is sized from the row count, so an empty table returns a zero-length array.
        Alarm_info to_ret[] = new Alarm_info[c.getCount()];

        int i = 0;
        if (c != null && c.moveToFirst()) {
            do{
                // Index 0 of days is sunday and index 6 is saturday, matching columns 6 to 12.
                int days[] = {c.getInt(6), c.getInt(7), c.getInt(8),
                                 c.getInt(9), c.getInt(10), c.getInt(11), c.getInt(12)};
                // Column 25 (in_mins) is not read; the last two arguments are activated (26) and
                // skip (27).
                to_ret[i] = new Alarm_info(c.getInt(0), c.getString(1), c.getInt(2),
                                            c.getInt(3), c.getInt(4), c.getInt(5),
                                            days, c.getInt(13), c.getInt(14), c.getInt(15),
                                            c.getInt(16), c.getInt(17), c.getInt(18),
                                            c.getInt(19), c.getInt(20), c.getInt(21),
                                            c.getInt(22), c.getInt(23), c.getInt(24),
                                            c.getInt(26), c.getInt(27));
                i += 1;
            }while(c.moveToNext());

        }
        c.close();
        db.close();
        return to_ret;
    }

    public Alarm_info ret_alarm_row(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns null when no row has this id.
        Cursor c = db.rawQuery("select * from " + table_alarm_info + " where id=" + id, null);
        Alarm_info to_ret = null;

        if (c != null && c.moveToFirst()) {
            if (c != null){
                int days[] = {c.getInt(6), c.getInt(7), c.getInt(8),
                                 c.getInt(9), c.getInt(10), c.getInt(11), c.getInt(12)};
                to_ret = new Alarm_info(c.getInt(0), c.getString(1), c.getInt(2),
                                        c.getInt(3), c.getInt(4), c.getInt(5),
                                        days, c.getInt(13), c.getInt(14), c.getInt(15), c.getInt(16),
                                        c.getInt(17), c.getInt(18), c.getInt(19), c.getInt(20),
                                        c.getInt(21), c.getInt(22), c.getInt(23), c.getInt(24),
                                        c.getInt(26), c.getInt(27));
            }
        }
        c.close();
        db.close();
        return to_ret;
    }

    /**
     * Returns true only when parseInt succeeds, for example "12" gives true while "1.5" or ""
     * gives false.
     */
    public boolean is_int(String str){
        boolean yes = false;
        try{
            Integer.parseInt(str);
            yes = true;
        }catch(NumberFormatException e){

        }
        return yes;
    }

    public void activate(int id){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("activated", 1);
        db.update(table_alarm_info, cv, "id="+id, null);
        db.close();
    }

    /**
     * With no ORDER BY, the id returned is the first column of whichever row the query yields
     * last.
     */
    public int return_last_id(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("select * from " + table_alarm_info, null);
        c.moveToLast();
        int id = c.getInt(0);
        c.close();
        db.close();
        return id;
    }

    public void deactivate(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("activated", 0);
        db.update(table_alarm_info, cv, "id=" + id, null);
        db.close();
    }

    /**
     * Copies the alarm row under a new id, then copies its tone links into a table for that new
     * id.
     */
    public void duplicate(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + table_alarm_info + " where id=" + id, null);
        c.moveToFirst();

        // columns 6..12 are sunday..saturday, the insert takes saturday first
        insert_alarm_info(-1, c.getString(1), c.getInt(2), c.getInt(3),
                            c.getInt(4), c.getInt(5), c.getInt(12),
                            c.getInt(6), c.getInt(7), c.getInt(8),
                            c.getInt(9), c.getInt(10), c.getInt(11),
                            c.getInt(13), c.getInt(14), c.getInt(15),
                            c.getInt(16), c.getInt(17), c.getInt(18),
                            c.getInt(19), c.getInt(20), c.getInt(21),
                            c.getInt(22), c.getInt(23), c.getInt(24),
                            c.getInt(25), c.getInt(26));
        c.close();

        // The new id is taken as the last row's id, which assumes the copy just inserted is the
        // row the query returns last.
        int copy_id = return_last_id();
        db = this.getReadableDatabase();
        // The tone links are read back from the source alarm's table in id order of the cursor and
        // written to the copy's table.
        c = db.rawQuery("select * from tone" + id, null);
        ArrayList<String> links = new ArrayList<String>();

        if(c.moveToFirst()){
            do{
                links.add(c.getString(1));
            }while(c.moveToNext());
        }
        c.close();

        tone_settings(copy_id, links);
        db.close();
    }

    /**
     * Returns the links stored for this alarm in column 1 of its tone table, or an empty list when
     * that table has no rows.
     */
    public ArrayList<String> ret_links(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from tone" + id, null);
        ArrayList<String> links = new ArrayList<String>();

        if(c.moveToFirst()){
            do{
                links.add(c.getString(1));
            }while(c.moveToNext());
        }
        c.close();
        db.close();

        return links;
    }

    public void delete(int id){
        SQLiteDatabase db = this.getWritableDatabase();

        // Deleting also drops the alarm's tone table, so a later alarm that reuses this id starts
        // with no links.
        db.delete(table_alarm_info, "id=" + id, null);
        db.execSQL("drop table if exists tone" + id);
        db.close();
    }

    /**
     * Writes the given skip value as is; insert_alarm_info only ever sets it to 0.
     */
    public void iskip(int id, int skip){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("skip", skip);
        db.update(table_alarm_info, cv, "id=" + id, null);
        db.close();
    }
}
