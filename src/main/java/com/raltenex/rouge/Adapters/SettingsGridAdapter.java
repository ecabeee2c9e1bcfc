/*
 * Shows a grid of settings tiles and runs the action for the tapped tile: sharing the app, opening
 * remote-config URLs, showing a policy bottom sheet, or opening a language picker dialog. Each
 * bind sets a click listener that branches on the setting's id. The language dialog passes the
 * choice through lang_val and lang_char, which its radio listener fills and its OK button reads;
 * OK then stores the choice locally and in Firestore and starts Route. The context must be a
 * FragmentActivity for the policy sheet.
 */
package com.raltenex.rouge.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetPolicy;
import com.raltenex.rouge.Objects.SettingObject;
import com.raltenex.rouge.R;
import com.raltenex.rouge.RemoteOperations.ServerOperations;
import com.raltenex.rouge.Route;
import com.raltenex.rouge.Scripts.ActionCodeBuilder.ActionCodeBuilder;
import com.raltenex.rouge.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsGridAdapter extends RecyclerView.Adapter<SettingsGridAdapter.SettingsViewHolder> {
    ArrayList<SettingObject> settingObjects;
    /**
     * Nothing in this class changes it from 0, so every setting is shown.
     */
    private int cellLimit = 0;
    Context context;
    String lang_val;
    char lang_char;

	/**
	 * Remote config supplies the store link for sharing and the about and legal URLs, all read on
	 * tap.
	 */
	public FirebaseRemoteConfig mFirebaseRemoteConfig;

    // Provide a suitable constructor (depends on the kind of dataset)
    public SettingsGridAdapter(Context context, ArrayList<SettingObject> settingObjects, ActionCodeBuilder actionCodeBuilder) {
        this.context = context;
        this.settingObjects = settingObjects;
        this.actionCodeBuilder = actionCodeBuilder;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }
    ActionCodeBuilder actionCodeBuilder;

    //*********************************Holder Starts*************************************************************
    class SettingsViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView icon;
        public TextView setting_name;
        public LinearLayout container;

        SettingsViewHolder(final View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            setting_name = itemView.findViewById(R.id.setting_name);
            container = itemView.findViewById(R.id.container);


        }
    }
    //********************************Holder Ends********************************************************************

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.settings_single_grid, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SettingsViewHolder settingsViewHolder, int position) {
        final SettingObject settingObject = settingObjects.get(position);

        // - replace the contents of the view with that element
        settingsViewHolder.setting_name.setText(settingObject.name);
        settingsViewHolder.icon.setImageResource(settingObject.icon);

        // The id checks are independent ifs; an id matches at most one of them, and unknown ids do
        // nothing.
        settingsViewHolder.itemView.setOnClickListener(view->{
            if(settingObject.id.equals("share")){
                Intent sendIntent = new Intent();
                // The share text is the short description, a newline, then the download prompt
                // directly followed by the store URL from remote config.
                String extra_text = context.getResources().getString(R.string.rouge_short_description)+"\n"+context.getResources().getString(R.string.telechargez_ici)+this.mFirebaseRemoteConfig.getString("playstore_app_url");

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,context.getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, extra_text);
                // createChooser lets the user pick the target app each time, with the
                // inviter_des_amis string as its title.
                context.startActivity(Intent.createChooser(sendIntent,context.getResources().getString(R.string.inviter_des_amis)));
            }
            if(settingObject.id.equals("about")){
                String url = this.mFirebaseRemoteConfig.getString("about");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            }
            if(settingObject.id.equals("language")){
                showDialog();
            }
            if(settingObject.id.equals("legals")){
                String url = this.mFirebaseRemoteConfig.getString("terms_and_conditions");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            }

            if(settingObject.id.equals("policy")){
                BottomSheetPolicy dialogFragment = BottomSheetPolicy.newInstance(false);
                // Casts the context to FragmentActivity to reach its fragment manager; any other
                // context type throws ClassCastException.
                dialogFragment.show(( ((FragmentActivity)context).getSupportFragmentManager()), "add_photo_dialog_fragment");
            }
        });

    }
    private void showDialog() {
        // The stored code picks which button is checked when the dialog opens.
        String lang = Data.getInstance(context).__get("SELECTED_LANGUAGE", "STRING_TYPE");

        LinearLayout ll = new LinearLayout(context);
        RadioGroup rg = new RadioGroup(context);

        // Buttons are added at index 0 for the mixed option, 1 for French and 2 for English. After
        // the last reassignment, rb is the English button, which the en case checks directly.
        RadioButton rb = new RadioButton(context);
        rb.setText(R.string.franc_anglais);
        rg.addView(rb);

        rb = new RadioButton(context);
        rb.setText(R.string.francais);
        rg.addView(rb);

        rb = new RadioButton(context);
        rb.setText(R.string.anglais);
        rg.addView(rb);

        // Set before the stored language is checked, so that check sets lang_val too.
        rg.setOnCheckedChangeListener((radioGroup, i) -> {
            // Matches the button's displayed text, so the three string resources must read exactly
            // these literals. A text with no matching case leaves lang_val and lang_char as they
            // were.
            switch (((RadioButton) radioGroup.findViewById(i)).getText().toString()) {
                case "English":
                    lang_val = "en";
                    lang_char = 'E';
                    break;
                case "Français":
                    lang_val = "fr";
                    lang_char = 'F';
                    break;
                case "Franc-Anglais":
                    lang_val = "";
                    lang_char = 'C';
                    break;
            }
        });
        // Check the button of the stored language
        switch (lang) {
            // For a stored en, rb (English) is checked, the listener sets lang_val to en and
            // lang_char to E, and OK saves en.
            case "en":
                rb.setChecked(true);
                break;

            case "fr":
                ((RadioButton) rg.getChildAt(1)).setChecked(true);
                break;

            case "":
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
                break;
            // Any other stored code falls back to French, as fr does.
            default:
                ((RadioButton) rg.getChildAt(1)).setChecked(true);
                break;
        }

        ll.addView(rg);
        // Padding is in pixels, not dp, so its visual size varies with screen density.
        ll.setPadding(50, 40, 50, 10);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.langues)
                .setMessage(R.string.choisir_la_langue)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
					// lang_val follows the checked button, the pre-checked one included.
					Data.getInstance(context).__set("SELECTED_LANGUAGE", lang_val);
					// Writes the same code to the language field of the users document keyed by
					// the signed-in uid. The update is not awaited before Route starts.
					FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).update("language",lang_val);
					context.startActivity(new Intent(context, Route.class));
                })

                .setNegativeButton(R.string.annuler, (dialogInterface, i) -> {
                })
                .setCancelable(true)
                .setView(ll);
        // Cancel, back and outside taps close the dialog without saving.
        final AlertDialog alert = builder.create();
        alert.show();
    }
    // Returns every item unless a positive cell limit is set
    @Override
    public int getItemCount() {
        int cellCount = settingObjects.size();
        return (cellLimit > 0) ? Math.min(cellCount, cellLimit) : cellCount;
    }

    /**
     * Posts a lang setting to the user settings endpoint, mapping a null or empty choice to cm,
     * and recreates the activity whether the request succeeds or fails.
     */
    private void updateLanguage(String selected_language) {

        if (selected_language == null) {
            selected_language ="cm";
        }

        if (selected_language.equals("")) {

            selected_language="cm";
        }

        // Copied to a final local so the anonymous request class can read it in getParams.
        final String finalSelected_language = selected_language;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerOperations.SERVER_HOST_API+"/user/settings",
                response -> ((Activity)context).recreate(),
                error ->
				{
					((Activity) context).recreate();
				})
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when sending, so the token is read from local storage at
                // that point, not when the request is built.
                Map<String, String> params = new HashMap<>();
                params.put("setting_name","lang");
				params.put("setting_value",finalSelected_language);
				params.put("token", Data.getInstance(context).__get("TOKEN", "STRING_TYPE"));
                return params;
            }
        };

        // Queued on the shared Volley queue. The response and error callbacks both call recreate,
        // which needs the context to be an Activity.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }
}
