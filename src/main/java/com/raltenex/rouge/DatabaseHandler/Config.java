/*
 * Keeps app configuration in a private SharedPreferences file shared through one static instance.
 * Values go in through the __set overloads and come back through the __get overloads, picked by
 * argument type: strings and booleans are stored natively, any other object as Gson JSON text, and
 * a whole JSON config can be read from the CONFIG_JSON key. Writes use apply, so they land in
 * memory at once and reach disk in the background.
 */
package com.raltenex.rouge.DatabaseHandler;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the "APP_CONFIG" preferences file.
 */
public class Config {

    private SharedPreferences sharedPreferences;
    public static Config singleton; // public static
    public static final String APP_CONFIG_PREFERENCES = "APP_CONFIG" ;
    public static final String dataBooleanType = "BOOLEAN_TYPE";
    public static final String dataStringType = "STRING_TYPE";
    public static final String dataIntType = "INT_TYPE";
    public static final String dataObjectType = "OBJECT_TYPE";

    public static final String BLOG_REST_API_URL = "BLOG-REST_API";
    public static final String BLOG_URL =  "BLOG_URL";

    public static final String CONFIG_JSON = "CONFIG_JSON";

    public Config(Context context){
        sharedPreferences = context.getSharedPreferences(APP_CONFIG_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance on the first call only; later calls return that instance and ignore
     * their context.
     */
    public static Config getInstance(Context context) {
        if (singleton == null) {
            singleton = new Config(context);
        }
        return singleton;
    }

    public void __set(String dataName, String dataValue){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(dataName, dataValue);
        editor.apply();
    }

    public void __set(String dataName, boolean dataValue){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(dataName, dataValue);
        editor.apply();
    }

    /**
     * A boxed Integer passed here is saved as JSON text, so __get with dataIntType, which calls
     * getInt on that key, throws ClassCastException instead of reading it.
     */
    public void __set(String dataName, Object dataValue){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String jsonString = (new Gson()).toJson(dataValue);
        editor.putString(dataName, jsonString);
        editor.apply();
    }

    /**
     * An absent key yields the empty default, which Gson parses to null, so callers get null
     * rather than an exception.
     */
    public Object __get(String dataName, Class classObject){
        String jsonString = sharedPreferences.getString(dataName, "");

        return (new Gson()).fromJson(jsonString, classObject);
    }

    /**
     * Any type other than the three handled constants, dataObjectType included, returns null.
     */
    public String __get(String dataName, String type){
        switch(type){
            case Config.dataBooleanType: return String.valueOf(sharedPreferences.getBoolean(dataName, false));
            case Config.dataStringType: return sharedPreferences.getString(dataName, "");
            case Config.dataIntType: return String.valueOf(sharedPreferences.getInt(dataName, 0));
        }
        return null;
    }
    /**
     * Parses the string under CONFIG_JSON; when that key is absent the empty default is not valid
     * JSON and JSONException is thrown.
     */
    public JSONObject __get() throws JSONException {
        return  new JSONObject(sharedPreferences.getString(CONFIG_JSON, ""));
    }

    public boolean __get(String dataName, boolean type){
        return sharedPreferences.getBoolean(dataName, false);
    }
}
