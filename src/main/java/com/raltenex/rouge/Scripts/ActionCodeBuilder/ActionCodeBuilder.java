/*
 * Builds a nine-character action code and saves it, with its name and metas, through DBHelper. The
 * code starts as "0000000x0" with the default action in the last character. addAction fills the
 * slots from index 6 toward index 0, and saveAction stores the code only when the last character
 * isn't '0', then resets it.
 */
package com.raltenex.rouge.Scripts.ActionCodeBuilder;

import android.content.Context;
import android.util.Log;

import com.raltenex.rouge.DatabaseHandler.DBHelper;

import org.json.JSONArray;

/*
* Actions are saved through this class
* each action has a specific position
* each action has a list of metas
* */
public class ActionCodeBuilder {
    char[] code;
    public ActionCodeBuilder(char default_action) {
        // Indices 0 to 6 are action slots, index 7 is the 'x' separator, and index 8 holds the
        // default action.
        code = new char[] {'0','0','0','0','0','0','0', 'x','0'};
        code[code.length - 1] = default_action;
        // Writing starts at index 6, just left of the separator.
        position = code.length - 3;
    }
    private int position;
    public JSONArray metas = new JSONArray();
    public String action_name = "profile";
    public void addAction (char action) {
        // With default 'a', addAction('b') and then addAction('c') give "00000cbxa".
        code[position] = action;
        position--;
        Log.d("Action fired", getCode());
    }
    public String getCode () {
        return new String(code);
    }
    public void saveAction (Context context, int pill_id) {
        // A '0' default means no action, so nothing is saved and the code stays as it is.
        if(code[code.length-1] != '0') {
            DBHelper dbHelper = new DBHelper(context);
            if(metas.length() == 0) {
                dbHelper.saveAction(pill_id, getCode(), action_name);
            } else {
                // Metas are passed only when at least one was added.
                dbHelper.saveAction(pill_id, getCode(), action_name, metas.toString());
            }
            // The reset also puts '0' in the default slot, so a later saveAction on this builder
            // stores nothing. Metas and action_name are not reset.
            code = new char[] {'0','0','0','0','0','0','0', 'x', '0'};
            position = code.length - 3;
        }
    }
    public void saveAction (Context context) {

    }
}
