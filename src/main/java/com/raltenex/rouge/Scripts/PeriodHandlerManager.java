/*
 * Holds a context and a DBHelper built from it, and maps a calendar date to a profile through
 * getDateStatus, which returns null for every date.
 */
package com.raltenex.rouge.Scripts;

import android.content.Context;

import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.Objects.Profile.Profile;

import java.util.Calendar;

public class PeriodHandlerManager {
    private Context context;
    private DBHelper dbHelper;
    public PeriodHandlerManager(Context context) {
        this.context = context;
        dbHelper = new DBHelper(context);
    }
    public Profile getDateStatus (Calendar current) {
        return null;
    }
}
