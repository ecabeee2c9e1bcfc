/*
 * Turns a status map with the keys days and type into a localized countdown sentence, using string
 * resources from the given Context. getText picks a template by type, and for some types replaces
 * it with a fixed string when days reaches a boundary value.
 */
package com.raltenex.rouge.Objects;

import android.content.Context;

import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.R;

import java.util.HashMap;

public class StatusDescription {

    Context context;
    HashMap<String, String> hashMap;

    public StatusDescription(Context context, HashMap<String, String> hashMap) {
        this.context = context;
        this.hashMap = hashMap;
    }

    /**
     * Returns empty for a null map, null when days is absent, and empty for an unknown type. days
     * must parse as an int.
     */
    public String getText(){
        String text = "";
        if(hashMap == null)
            return "";
        if(hashMap.get("days") == null)
            return null;
        int days = Integer.parseInt(hashMap.get("days"));
        // type must be present, because switching on a null String throws NullPointerException.
        switch (hashMap.get("type")){
            case "menses":
                text= "\u00B1 "+days+" "+context.getResources().getString(R.string.x_jours_avant_le_debut_des_regles);
                break;
            case "period":
                // Counts down the days left in the period as FECUNDITY_LENGTH minus days. The
                // three checks below override this text near the end of the period.
                text="\u00B1 "+(Profile.FECUNDITY_LENGTH - days)+" "+context.getResources().getString(R.string.x_jours_avant_la_fin_de_la_periode);
                if(days == Profile.FECUNDITY_LENGTH -1)
                    text=context.getResources().getString(R.string.fin_de_la_periode_demain);
                if(days == Profile.FECUNDITY_LENGTH -2)
                    text=context.getResources().getString(R.string.fin_de_la_periode_apres_demain);
                if(days == Profile.FECUNDITY_LENGTH)
                    text=context.getResources().getString(R.string.fin_de_la_periode_aujourdhui);
                break;
            case "end_menses":
                text=context.getResources().getString(R.string.fin_des_regles_dans)+" "+days+" "+context.getResources().getString(R.string.jours);
                // Later checks overwrite the general text. For example, days 5 gives the
                // fin_des_regles_dans text, then 5, then jours, while days 0, 1 and 2 give fixed
                // strings.
                if(days == 0)
                    text=context.getResources().getString(R.string.fin_des_regles_aujourdhui);
                if(days == 1)
                    text=context.getResources().getString(R.string.fin_des_regles_demain);
                if(days == 2)
                    text=context.getResources().getString(R.string.fin_des_regles_apres_demain);
                break;
            case "start_period":
                text="\u00B1 "+days+" "+context.getResources().getString(R.string.x_jours_avant_la_periode);
                break;
        }

        return text;
    }
}
