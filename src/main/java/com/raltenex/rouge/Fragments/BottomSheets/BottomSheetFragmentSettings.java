/*
 * Shows the settings bottom sheet: the signed-in user's photo and name, a grid of four setting
 * entries, a sign-out button, and a gift button that opens a contribution page read from remote
 * config. The grid's column count is recomputed from the list's width on each global layout, and
 * the adapter is refreshed only when that count changes. One action-code builder, created with
 * 'S', is shared with the adapter and gets 'C' when the gift button is used. It is saved under
 * "settings" when the sheet is dismissed, and the sheet dismisses itself whenever the fragment
 * pauses.
 */
package com.raltenex.rouge.Fragments.BottomSheets;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.raltenex.rouge.Adapters.SettingsGridAdapter;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.LoginActivity;
import com.raltenex.rouge.Objects.SettingObject;
import com.raltenex.rouge.R;
import com.raltenex.rouge.Scripts.ActionCodeBuilder.ActionCodeBuilder;

import java.util.ArrayList;

public class BottomSheetFragmentSettings extends abstractBottomSheetDialog {
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    /**
     * Last span count applied to the grid; it starts at 0, so the first measured layout always
     * sets it.
     */
    int numColumns;
    DBHelper dbHelper;
    SettingsGridAdapter settingsGridAdapter;
    ActionCodeBuilder actionCodeBuilder;

    public BottomSheetFragmentSettings() {
        actionCodeBuilder = new ActionCodeBuilder('S');
    }


    public static BottomSheetFragmentSettings newInstance() {
        return new BottomSheetFragmentSettings();
    }

    /**
     * Fires on every layout pass of the view tree, not just once; setNumColumns ignores repeats.
     * Integer division: a 1080 px wide list with a 270 px item size gives 4 columns.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener pageLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setNumColumns(recyclerView.getWidth() / recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_settings_layout, container);
        RoundedImageView roundedImageView = view.findViewById(R.id.pp);
        TextView userNameTextView = view.findViewById(R.id.user_name);
        TextView version = view.findViewById(R.id.version);

        version.setText(String.format("Version: %s", "1.0.11"));

        recyclerView = view.findViewById(R.id.settings_recycleView);

        // Starts with one span; the layout listener replaces it once the list has a measured
        // width.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(pageLayoutListener);

        recyclerView.setLayoutManager(gridLayoutManager);

        // firebaseUser is inherited from the base dialog. Glide shows the person icon while
        // loading and keeps it if the load fails.
        Glide.with(getContext()).load(firebaseUser.getPhotoUrl())
                .error(getContext().getDrawable(R.drawable.ic_baseline_person_24))
                .placeholder(R.drawable.ic_baseline_person_24)

                .into(roundedImageView);
        userNameTextView.setText(firebaseUser.getDisplayName());

        // Each entry has a key, a label and an icon; the order added here is the order shown in
        // the grid.
        ArrayList<SettingObject> settingObjectList = new ArrayList<>();
        settingObjectList.add(new SettingObject("share", getString(R.string.inviter_des_amis), R.drawable.ic_baseline_share_24));
        settingObjectList.add(new SettingObject("language", getString(R.string.langue), R.drawable.ic_baseline_translate_24));
        settingObjectList.add(new SettingObject("about", getString(R.string.a_propos), R.drawable.ic_baseline_help_outline_24));
        settingObjectList.add(new SettingObject("policy", getString(R.string.privacy_policy), R.drawable.ic_baseline_policy_24));


        // The adapter gets the same builder instance, so actions it records end up in the one
        // saved on dismiss.
        settingsGridAdapter = new SettingsGridAdapter(getContext(), settingObjectList, actionCodeBuilder);
        recyclerView.setAdapter(settingsGridAdapter);

        Button signOut = view.findViewById(R.id.signOut);
        // Stored preference data is cleared before the Firebase sign-out. The login screen is
        // opened and the host activity finished, so Back does not return to the signed-in screens.
        signOut.setOnClickListener(v -> {
            sharedPreferencesHelper.deleteData();
            FirebaseAuth.getInstance().signOut();
            startActivity(new Intent(getContext(), LoginActivity.class));
            getActivity().finish();
        });

        Button giftButton = view.findViewById(R.id.gift_button);
        giftButton.setOnClickListener(v -> {
            // The URL is read from remote config at click time, so it reflects the latest fetched
            // value rather than one cached when the sheet opened.
            String contributionPage = mFirebaseRemoteConfig.getString("contribution_page");
            actionCodeBuilder.addAction('C');
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contributionPage));
            getContext().startActivity(browserIntent);
            this.dismiss();
        });
        return view;
    }

    private void setNumColumns(int numColumns) {
        // Skips the span change and the full adapter refresh when a layout pass yields the same
        // count as before.
        if (this.numColumns != numColumns) {
            gridLayoutManager.setSpanCount(numColumns);
            this.numColumns = numColumns;
            if (settingsGridAdapter != null) {
                settingsGridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The name is set just before saving, so whatever the adapter recorded is saved under this
        // name.
        this.actionCodeBuilder.action_name = "settings";
        this.actionCodeBuilder.saveAction(getContext(), -1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet closes whenever the fragment pauses, for example when sign-out or the gift
        // button starts another activity; onDismiss then saves the recorded actions.
        dismiss();
    }
}
