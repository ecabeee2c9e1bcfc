/*
 * Holds user session values such as tokens, login state and the main user in a private
 * SharedPreferences file, APP_PREFERENCES by default, through the same __set and __get overloads
 * as Config. Writes use commit, so each __set blocks until the value is on disk. One static
 * instance is shared across callers.
 */
package com.raltenex.rouge.DatabaseHandler;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class Data {

    public static final String TOKEN =  "TOKEN";
    public static final String IS_USER_LOGGED_IN =  "IS_USER_LOGGED_IN";
    public static final String HAS_AT_LEAST_ONE_PROFILE =  "HAS_AT_LEAST_ONE_PROFILE";
    public static final String FACEBOOK_ACCESS_TOKEN =  "FACEBOOK_ACCESS_TOKEN";
    public static final String ROUGE_ID =  "ROUGE_ID";
    public static final String MAIN_USER =  "MAIN_USER";
    public static final String I_CARE_ID =  "I_CARE_ID";

    public static final String CONFIG_JSON = "CONFIG_JSON";

    private SharedPreferences sharedPreferences;
    public static Data singleton; // public static
    public static final String MyPREFERENCES = "APP_PREFERENCES" ;
    public static final String APP_CONFIG_PREFERENCES = "APP_CONFIG" ;
    public static final String dataBooleanType = "BOOLEAN_TYPE";
    public static final String dataStringType = "STRING_TYPE";
    public static final String dataIntType = "INT_TYPE";
    public static final String dataObjectType = "OBJECT_TYPE";

    public Data(Context context){
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Opens the named file instead; passing APP_CONFIG_PREFERENCES reads and writes the same file
     * that Config uses.
     */
    public Data(Context context, String pref){
        sharedPreferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
    }

    public static Data getInstance(Context context) {
        if (singleton == null) {
            singleton = new Data(context);
        }
        return singleton;
    }

    /**
     * Returns the existing instance if one was built, so pref takes effect only on the first call:
     * after Data.getInstance(ctx) has run, getInstance(ctx, "X") still uses APP_PREFERENCES.
     */
    public static Data getInstance(Context context, String pref) {
        if (singleton == null) {
            singleton = new Data(context, pref);
        }
        return singleton;
    }

    public void __set(String dataName, String dataValue){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(dataName, dataValue);
        editor.commit();
    }

    public void __set(String dataName, boolean dataValue){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(dataName, dataValue);
        editor.commit();
    }

    /**
     * Values that are neither String nor boolean, boxed numbers included, are stored as Gson JSON
     * text.
     */
    public void __set(String dataName, Object dataValue){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String jsonString = (new Gson()).toJson(dataValue);
        editor.putString(dataName, jsonString);
        editor.commit();
    }

    /**
     * An absent key gives the empty default, which Gson turns into null.
     */
    public Object __get(String dataName, Class classObject){
        String jsonString = sharedPreferences.getString(dataName, "");
        return (new Gson()).fromJson(jsonString, classObject);
    }

    /**
     * Returns null for any type other than the boolean, string and int constants.
     */
    public String __get(String dataName, String type){
        switch(type){
            case Data.dataBooleanType: return String.valueOf(sharedPreferences.getBoolean(dataName, false));
            case Data.dataStringType: return sharedPreferences.getString(dataName, "");
            case Data.dataIntType: return String.valueOf(sharedPreferences.getInt(dataName, 0));
        }
        return null;
    }

    /**
     * False when the key is absent, whatever the second argument.
     */
    public boolean __get(String dataName, boolean type){
        return sharedPreferences.getBoolean(dataName, false);
    }
}
