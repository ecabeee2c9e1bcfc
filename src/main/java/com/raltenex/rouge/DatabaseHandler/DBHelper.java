/*
 * Owns the app's local SQLite database: it creates the profile, profile meta, menses history,
 * action history and settings tables, and writes profiles, their extra phones, settings and action
 * log rows. Each method opens the writable database itself, so callers need nothing beyond a
 * Context. Profiles link to the other tables by their integer id, which insertProfile returns and
 * the update, delete, meta and action methods take back. Timestamps written here are Date.toString
 * text, not the format the SQL current_timestamp defaults would give.
 */
package com.raltenex.rouge.DatabaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltenex.rouge.Objects.Profile.Profile;

import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "rouge_db.db";
    public static final String PROFILES_TABLE = "profiles";
    public static final String PROFILE_META_TABLE = "profiles_meta";
    public static final String MENSES_HISTORY_TABLE = "menses_history";
    public static final String ACTIONS_HISTORY_TABLE = "action_history";
    public static final String SETTINGS_TABLE = "settings";

    public static final String MENSES_META = "menses";


    /**
     * Schema version 1; onCreate runs only when the database file does not yet exist.
     */
    public DBHelper(Context context){
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Only the profiles table uses IF NOT EXISTS. In profiles_meta, a profile may hold several rows
     * with the same meta_name, such as its phones.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        //Create Table if not exists
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+ PROFILES_TABLE +" (id integer primary key, uid text DEFAULT NULL, server_id text DEFAULT NULL, name text NOT NULL, phone text UNIQUE, age integer DEFAULT 0, period integer NOT NULL, picture text DEFAULT NULL, online_picture text DEFAULT '', last_menses text NOT NULL, status int DEFAULT 0, sync integer DEFAULT 0, trash integer DEFAULT 0, created_at datetime DEFAULT current_timestamp, updated_at datetime DEFAULT null )");

        //Create History table
        sqLiteDatabase.execSQL("CREATE TABLE "+ MENSES_HISTORY_TABLE +" (id integer primary key, profile_id integer NOT NULL, date text NOT NULL, sync integer DEFAULT 0, created_at datetime DEFAULT current_timestamp, updated_at datetime DEFAULT NULL, FOREIGN KEY (profile_id) REFERENCES "+ PROFILES_TABLE+"(id))");

        //Create Actions history
        sqLiteDatabase.execSQL("CREATE TABLE "+ ACTIONS_HISTORY_TABLE +" (id integer primary key, object_id integer DEFAULT NULL, object_type text DEFAULT 'profile', code text NOT NULL, description text DEFAULT NULL, metas text DEFAULT NULL, sync integer DEFAULT 0, created_at datetime DEFAULT current_timestamp, FOREIGN KEY (object_id) REFERENCES "+ PROFILES_TABLE +"(id))");

        //Create Additional Profile Meta table
        sqLiteDatabase.execSQL("CREATE TABLE "+ PROFILE_META_TABLE +" (id integer primary key, profile_id integer NOT NULL, meta_name text NOT NULL, meta_value text NOT NULL, sync integer DEFAULT 0, created_at datetime DEFAULT current_timestamp, FOREIGN KEY (profile_id) REFERENCES "+ PROFILES_TABLE +"(id))");

        // Create Settings table
        sqLiteDatabase.execSQL("CREATE TABLE "+ SETTINGS_TABLE +" (id integer primary key, setting_name text NOT NULL, setting_value text DEFAULT NULL, sync integer DEFAULT 0, created_at datetime DEFAULT current_timestamp )");
    }

    /**
     * Empty, so raising the version passed to the constructor changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example on a phone another profile
     * already holds (UNIQUE) or a null name or last_menses (NOT NULL); on -1 no meta rows are
     * written.
     */
    public long insertProfile(Profile profile){

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", profile.name);
        // uid and server_id both take serverId.
        contentValues.put("uid", profile.serverId);
        contentValues.put("server_id", profile.serverId);
        contentValues.put("phone", profile.phone);
        contentValues.put("age", profile.age);
        contentValues.put("period", profile.period);
        contentValues.put("picture", profile.picture);
        contentValues.put("online_picture", profile.online_picture);
        contentValues.put("status", profile.status);
        contentValues.put("sync", profile.sync);
        contentValues.put("last_menses", profile.last_menses);
        contentValues.put("created_at", new Date().toString());

        long inserted_profile_id =  database.insert( PROFILES_TABLE, null, contentValues);

        // Only phones other than the main one become meta rows: with phone "111" and phones
        // ["111", "222"], one "phone" meta row holding "222" is added.
        if(inserted_profile_id != -1 && profile.phones != null && !profile.phones.isEmpty()){
            // Store the profile's other phones as profile meta
            for (String my_phone : profile.phones){

                // The long row id is narrowed to int to match insertProfileMeta.
                if (!my_phone.equals(profile.phone)) this.insertProfileMeta((int)inserted_profile_id, "phone", my_phone);
            }
        }

        return inserted_profile_id;

    }

    /**
     * Matches the row by id, concatenated into the where clause. trash and created_at are left as
     * they are. False when no row has that id.
     */
    public boolean updateProfile(Profile profile ){

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        // serverId fills both uid and server_id, as on insert; profile.phones is not read, so the
        // meta phone rows keep what insertProfile wrote.
        contentValues.put("uid", profile.serverId);
        contentValues.put("server_id", profile.serverId);
        contentValues.put("name", profile.name);
        contentValues.put("phone", profile.phone);
        contentValues.put("age", profile.age);
        contentValues.put("period", profile.period);
        contentValues.put("picture", profile.picture);
        contentValues.put("online_picture", profile.online_picture);
        contentValues.put("status", profile.status);
        contentValues.put("last_menses", profile.last_menses);
        contentValues.put("updated_at", new Date().toString());
        contentValues.put("sync", profile.sync);

        // update returns the number of rows changed; since id is the primary key, that is 0 or 1.
        return database.update(PROFILES_TABLE, contentValues, "id="+profile.id, null) > 0;

    }

    /**
     * Each call adds a new row.
     */
    public void insertProfileMeta(int profile_id, String meta_name, String meta_value) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("profile_id", profile_id);
        contentValues.put("meta_name", meta_name);
        contentValues.put("meta_value", meta_value);
        contentValues.put("created_at", new Date().toString());

        sqLiteDatabase.insert(PROFILE_META_TABLE, null, contentValues);

    }

    /**
     * Always inserts; setting_name has no UNIQUE constraint, so saving the same name twice leaves
     * two rows rather than replacing the value.
     */
    public void saveSetting(String setting_name, String setting_value){

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("setting_name", setting_name);
        contentValues.put("setting_value", setting_value);
        contentValues.put("created_at", new Date().toString());

        sqLiteDatabase.insert(SETTINGS_TABLE, null, contentValues);
    }

    /**
     * Soft delete: the row and its meta stay and only trash is set to 1. False when no row has that
     * id.
     */
    public boolean deleteProfile(int id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("trash", 1);

        if(sqLiteDatabase.update(PROFILES_TABLE, contentValues, "id="+id, null) > 0)
            return true;
        return false;
    }

    /**
     * Hard delete of the profile row and its meta rows; its menses_history and action_history rows
     * are left in place.
     */
    public void deleteProfilePermanently(int id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Delete the profile, then its meta
        if(sqLiteDatabase.delete(PROFILES_TABLE, "id = ? ", new String[]{ Integer.toString(id) }) != -1){
            // delete returns a count of removed rows, so the test passes even when that count is
            // 0, and the meta rows are removed either way.
            sqLiteDatabase.delete(PROFILE_META_TABLE, "profile_id = ? ", new String[]{ Integer.toString(id) });
        }

    }

    /**
     * Logs one action against a profile; object_type falls back to the column default 'profile'
     * and metas to NULL. True when the row was written.
     */
    public boolean saveAction(int profile_id, String action){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("object_id", profile_id);
        contentValues.put("code", action);
        contentValues.put("created_at", new Date().toString());

        return sqLiteDatabase.insert(ACTIONS_HISTORY_TABLE, null, contentValues) != -1;

    }

    /**
     * Same as the two-argument form but sets object_type, so the logged object need not be a
     * profile.
     */
    public boolean saveAction(int profile_id, String action, String action_type){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("object_id", profile_id);
        contentValues.put("object_type", action_type);
        contentValues.put("code", action);
        contentValues.put("created_at", new Date().toString());

        return sqLiteDatabase.insert(ACTIONS_HISTORY_TABLE, null, contentValues) != -1;

    }

    /**
     * Also stores metas as the free text given.
     */
    public boolean saveAction(int profile_id, String action, String action_type, String metas){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("object_id", profile_id);
        contentValues.put("code", action);
        contentValues.put("object_type", action_type);
        contentValues.put("metas", metas);
        contentValues.put("created_at", new Date().toString());

        return sqLiteDatabase.insert(ACTIONS_HISTORY_TABLE, null, contentValues) != -1;

    }

}
