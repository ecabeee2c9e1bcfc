/*
 * Shows one profile's cycle in a bottom sheet. A calendar spans the menses and fertile windows,
 * with menses days highlighted and the fertile range selected, followed by a status text and a
 * next-period message. Cards place a call, open an SMS, or pick a new last-menses date. Icons
 * soft-delete the profile in Firestore, or open the edit sheet and hand over this sheet's
 * ActionCodeBuilder. Actions are recorded as letters (V, C, M, E, D) and a date meta is appended
 * on dismiss.
 */
package com.raltenex.rouge.Fragments.BottomSheets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.raltenex.rouge.MainActivity;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.StatusDescription;
import com.raltenex.rouge.R;
import com.raltenex.rouge.Scripts.ActionCodeBuilder.ActionCodeBuilder;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomSheetFragmentProfileDetail extends abstractBottomSheetDialog implements View.OnClickListener {

    /**
     * The profile on display; the no-argument constructor fills this with an empty Profile.
     */
    Profile profile;
    /**
     * Passed on to BottomSheetNewProfileFragment on edit, so the actions recorded here continue in
     * that sheet.
     */
    ActionCodeBuilder actionCodeBuilder;

    public static BottomSheetFragmentProfileDetail newInstance(Profile profile){
        return new BottomSheetFragmentProfileDetail(profile);
    }

    public static BottomSheetFragmentProfileDetail newInstance(Profile profile, ActionCodeBuilder actionCodeBuilder){
        return new BottomSheetFragmentProfileDetail(profile, actionCodeBuilder);
    }

    /**
     * Android recreates fragments through a public no-argument constructor. This one starts with
     * an empty Profile and a 'P' builder with 'V' already recorded.
     */
    public BottomSheetFragmentProfileDetail(){
        profile = new Profile();
        this.actionCodeBuilder =  new ActionCodeBuilder('P');
        this.actionCodeBuilder.addAction('V');
    }

    /**
     * Adopts the caller's builder as is, without adding 'V'.
     */
    public BottomSheetFragmentProfileDetail(Profile profile, ActionCodeBuilder actionCodeBuilder) {
        this.profile = profile;
        this.actionCodeBuilder = actionCodeBuilder;
    }

    public BottomSheetFragmentProfileDetail(Profile profile) {
        this.profile = profile;
        this.actionCodeBuilder =  new ActionCodeBuilder('P');
        this.actionCodeBuilder.addAction('V');
    }

    /**
     * mYear, mMonth and mDay hold the day the last-menses picker opens on; showCalendarPicker
     * fills them.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_profile_detail, container, false);

        // The imageView3 slot is reused as the delete button.
        ImageView delete = view.findViewById(R.id.imageView3);
        delete.setImageResource(R.drawable.ic_baseline_delete_24);

        ImageView mode = view.findViewById(R.id.imageView5);
        // `mode_icon` must hold a numeric resource id; a missing entry makes parseInt throw while
        // the view is built.
        mode.setImageResource(Integer.parseInt(profile.hashMapData.get("mode_icon")));
        mode.setVisibility(View.VISIBLE);

        CalendarPickerView datePicker = view.findViewById(R.id.calendar);

        // The calendar runs from the first menses day, or the first fertile day when a short cycle
        // puts it earlier, to two days past the last. For example, a period from the 3rd to the
        // 7th gives a range from the 3rd to the 9th. Only ParseException is caught; an empty
        // period list throws.
        try {
            Calendar end = Calendar.getInstance();
            end.setTime(profile.mensesPeriod().get(profile.mensesPeriod().size() - 1));
            end.add(Calendar.DATE, 2);
            Date lastDate = end.getTime();
            Date firstDate = profile.fecundityPeriod().get(0).before(profile.mensesPeriod().get(0)) ? profile.fecundityPeriod().get(0) : profile.mensesPeriod().get(0);
            // RANGE mode lets the two selectDate calls below mark the whole fertile window between
            // its first and last day.
            datePicker.init(firstDate, lastDate).inMode(CalendarPickerView.SelectionMode.RANGE);
            datePicker.highlightDates(profile.mensesPeriod());

            // The listener is cleared before the selections, so the programmatic selectDate calls
            // fire no callback.
            datePicker.setOnDateSelectedListener(null);

            datePicker.selectDate(profile.fecundityPeriod().get(0));
            datePicker.selectDate(profile.fecundityPeriod().get(profile.fecundityPeriod().size() - 1));

            datePicker.setCellClickInterceptor(null);
            datePicker.setClickable(false);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        TextView name = view.findViewById(R.id.upText);
        name.setText(profile.name);

        StatusDescription statusDescription = new StatusDescription(getContext(), profile.hashMapData);
        TextView detail = view.findViewById(R.id.bottomText);
        detail.setText(statusDescription.getText());

        TextView message = view.findViewById(R.id.message);
        try {
            // Reads "<prefix> <readable next-menses date> <suffix>"; on ParseException the message
            // keeps its layout text.
            message.setText(getString(R.string.probablement_en_periode_des_le) + " " + profile.getReadableDate(profile.veryNextMenses()) + " " + getString(R.string.ou_aux_alentours_de_cette_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        CardView cardView = view.findViewById(R.id.cardView);
        // 'C' is recorded on every tap, even when the call cannot be placed yet. Without
        // CALL_PHONE the host activity is asked for it with request code 117; with it, an
        // ACTION_CALL dials `tel:<phone>` directly.
        cardView.setOnClickListener(view1 -> {
            actionCodeBuilder.addAction('C');
            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        117);
            } else {
                Toast.makeText(getContext(), getString(R.string.appel_en_cours) + profile.name, Toast.LENGTH_SHORT).show();
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+profile.phone));
                getContext().startActivity(callIntent);
            }
        });

        CardView message_par = view.findViewById(R.id.cardView3);
        message_par.setOnClickListener(view1 ->  {
            // When a default SMS app exists, the intent is pinned to it; otherwise the system
            // resolves ACTION_SEND. The number goes in the "address" extra and the text starts
            // empty.
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getContext());
            actionCodeBuilder.addAction('M');
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra("address",profile.phone);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            if (defaultSmsPackageName != null)
            {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            startActivity(sendIntent);
        });


        CardView choose_date = view.findViewById(R.id.cardView2);
        choose_date.setOnClickListener(view1 -> {
            showCalendarPicker();
        });

        delete.setOnClickListener(v -> {
            deleteProfile();
        });

        ImageView edit = view.findViewById(R.id.imageView4);
        // Records 'E', shows the edit sheet with the same profile and builder through the
        // activity's fragment manager, then dismisses this sheet.
        edit.setOnClickListener(view1 -> {
            actionCodeBuilder.addAction('E');
            BottomSheetNewProfileFragment dialogFragment = BottomSheetNewProfileFragment.newInstance(profile, actionCodeBuilder);
            dialogFragment.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "add_photo_dialog_fragment");
            dismiss();
        });
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 117 with RESULT_OK, places the same call as the call card.
        if (requestCode == 117) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), getString(R.string.appel_en_cours) + profile.name, Toast.LENGTH_SHORT).show();
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+profile.phone));
                getContext().startActivity(callIntent);
            }
        }
    }

    /**
     * 'D' is recorded when the confirmation opens, even if it is then cancelled. On confirm, the
     * Firestore document named by the profile id gets `trash` set to true and is not removed.
     * After that succeeds, the profile is dropped from local storage and MainActivity is restarted
     * while this activity finishes. On failure, the user is signed out and the error is logged.
     */
    private void deleteProfile() {
        actionCodeBuilder.addAction('D');
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.supprimer);
        builder.setMessage(getString(R.string.vous_allez_supprimer_le_profil_de) + "'" + profile.name + "' " + getString(R.string.etes_vous_sur));
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            FirebaseFirestore
                    .getInstance()
                    .collection("profiles")
                    .document(String.valueOf(profile.id))
                    .update("trash", true)
                    .addOnSuccessListener(aVoid -> {
                        sharedPreferencesHelper.deleteProfile(profile.id);

                        Intent intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    })
                    .addOnFailureListener(e -> {
                        FirebaseAuth.getInstance().signOut();
                        Log.e("Firestore", "Error writing document", e);
                    });
        });
        builder.setNegativeButton(R.string.annuler, null)
                .setIcon(R.drawable.ic_baseline_delete_24)
                .create()
                .show();
    }

    private void showCalendarPicker() {
        final Calendar c = Calendar.getInstance();
        // last_menses is parsed as dd-MM-yyyy. If it is null or unparsable, the calendar stays on
        // today.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH);
        if(profile.last_menses != null) {
            try {
                c.setTime(sdf.parse(profile.last_menses));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                (view1, year, monthOfYear, dayOfMonth) -> {
                    // Stored unpadded as day-month-year: dayOfMonth 5 with monthOfYear 2 becomes
                    // "5-3-" plus the year. Only the in-memory field changes here.
                    String date = String.format("%d-%d-%d",dayOfMonth, monthOfYear+1,year);
                    profile.last_menses = date;
                }, mYear, mMonth, mDay);
        // Selectable days run from the current last menses to today; with no last menses, both
        // bounds fall on today.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());
        datePickerDialog.show();
        // The toast appears as the dialog opens, before any date is picked.
        Toast.makeText(getContext(), getString(R.string.ajouter_une_periode_au_calendrier) + profile.name, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        JSONObject json = new JSONObject();
        try {
            // Appends `{"date": ...}` built from profile.date in milliseconds. A profile opened
            // from the preview sheet carries the preview day here.
            json.put("date", new Date(profile.date).toString());
            actionCodeBuilder.metas.put(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Only the super call runs, so this sheet stays open across a pause, unlike the other two
        // sheets.
        super.onPause();
    }
}
