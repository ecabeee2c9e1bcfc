/*
 * Shows a bottom-sheet form that creates a new profile or edits an existing one, writing every
 * choice into the single Profile object the fragment holds. The user picks a contact (name, phone
 * numbers, photo), a status card, an age, a cycle length and a last-period date. Saving validates
 * these and rejects a phone number already used by another locally stored profile. It then writes
 * the profile to the Firestore "profiles" collection, mirrors it into the local
 * SharedPreferencesHelper store, uploads the contact photo to Firebase Storage under the profile
 * id, and restarts MainActivity. The constructor used decides the mode: the no-argument one starts
 * a blank new profile, and the ones taking a Profile switch to edit mode.
 */
package com.raltenex.rouge.Fragments.BottomSheets;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.raltenex.rouge.DatabaseHandler.SharedPreferencesHelper;
import com.raltenex.rouge.MainActivity;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.R;
import com.raltenex.rouge.Scripts.ActionCodeBuilder.ActionCodeBuilder;
import com.raltenex.rouge.Utils.MediaImageHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class BottomSheetNewProfileFragment extends abstractBottomSheetDialog implements View.OnClickListener {
    /**
     * Request code for the contact-picker activity; onActivityResult reads the chosen contact when
     * this code returns RESULT_OK.
     */
    public static final int PERMISSIONS_REQUEST = 13;
    /**
     * Request code passed with the READ_CONTACTS permission request.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 11;
    Uri ImageUri;
    CardView cat_card, lioness_card, panther_card;
    CardView pick_last_menses_date;
    CardView pick_age_card;
    TextView title;
    TextView contact;
    TextView lastMensesDate;
    TextView userAge;
    TextView period_length;
    ImageView ppPreview;
    SeekBar seekBar;

    //date and time
    private int mYear, mMonth, mDay, mHour, mMinute;

    private NumberPicker.OnValueChangeListener valueChangeListener;
    private int modal = 0;
    Button saveBtn;
    List<Profile> profiles;
    Profile profile;
    boolean editmode;
    FirebaseStorage storage;
    StorageReference storageReference;

    /**
     * Cached JPEG of the picked contact's photo; it stays null when no photo was found, and
     * uploadPicture then does nothing.
     */
    File imageFile;
    ActionCodeBuilder actionCodeBuilder;

    public static BottomSheetNewProfileFragment newInstance() {
        return new BottomSheetNewProfileFragment();
    }

    public static BottomSheetNewProfileFragment newInstance(Profile profile) {
        return new BottomSheetNewProfileFragment(profile);
    }

    public static BottomSheetNewProfileFragment newInstance(Profile profile, ActionCodeBuilder actionCodeBuilder) {
        return new BottomSheetNewProfileFragment(profile, actionCodeBuilder);
    }

    public BottomSheetNewProfileFragment() {
        // A fresh Profile with editmode left false: age and period start at 0 and last_menses at
        // null, and the save checks treat those values as not yet entered.
        this.profile = new Profile();
    }

    public BottomSheetNewProfileFragment(Profile profile) {
        this.profile = profile;
        this.editmode = true;
    }

    public BottomSheetNewProfileFragment(Profile profile, ActionCodeBuilder actionCodeBuilder) {
        this.profile = profile;
        this.actionCodeBuilder = actionCodeBuilder;
        this.editmode = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        // This local helper is captured by the save callbacks below, which update or add the
        // profile in local storage.
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(getContext());
        View view = inflater.inflate(R.layout.new_profile_layout, container, false);

        CardView getContact = view.findViewById(R.id.get_contact);
        this.lioness_card = view.findViewById(R.id.lioness);
        this.panther_card = view.findViewById(R.id.panther);
        this.cat_card = view.findViewById(R.id.cat);
        this.pick_last_menses_date = view.findViewById(R.id.pick_last_menses_date);
        this.pick_age_card = view.findViewById(R.id.pick_age);


        /*others views*/
        this.title = view.findViewById(R.id.title);
        this.contact = view.findViewById(R.id.contact);
        this.lastMensesDate = view.findViewById(R.id.text3);
        this.userAge = view.findViewById(R.id.text);
        this.period_length = view.findViewById(R.id.period_length);
        this.ppPreview = view.findViewById(R.id.add_picture);


        //set listeners

        lioness_card.setOnClickListener(this);
        panther_card.setOnClickListener(this);
        this.cat_card.setOnClickListener(this);
        this.pick_last_menses_date.setOnClickListener(this);
        this.pick_age_card.setOnClickListener(this);

        //set default profile status, keeping an edited profile's own
        if (!editmode) this.profile.status = Profile.REINE_MERE;

        getContact.setOnClickListener(v -> {
            // Without READ_CONTACTS only the permission is requested, so a second tap is needed to
            // open the picker; with it, the picker opens and its result comes back under
            // PERMISSIONS_REQUEST.
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PERMISSIONS_REQUEST);
            }
        });

        // Loaded once when the view is built; the duplicate-phone check on save compares against
        // this snapshot.
        this.profiles = sharedPreferencesHelper.getProfiles();

        saveBtn = view.findViewById(R.id.save_profile);
        saveBtn.setOnClickListener((v) -> {


            // Disabled to block repeated taps while saving; every early return and every save
            // callback sets it clickable again.
            saveBtn.setClickable(false);
            // name and phone are set only by a successful contact pick, so this branch needs a
            // chosen contact first.
            if (this.profile.phone != null && this.profile.name != null) {
                // Checks run in order: age, then period, then date, and only the first missing one
                // is reported. A value of 0 means not set, because the seek bar at 0 and the blank
                // profile both give 0.
                if (this.profile.age == 0) {
                    Toast.makeText(getContext(), getString(R.string.entrez_l_age), Toast.LENGTH_SHORT).show();
                    saveBtn.setClickable(true);
                    return;
                } else if (this.profile.period == 0) {
                    Toast.makeText(getContext(), getString(R.string.entrez_la_periode_du_cycle), Toast.LENGTH_SHORT).show();
                    saveBtn.setClickable(true);
                    return;
                } else if (this.profile.last_menses == null) {
                    Toast.makeText(getContext(), getString(R.string.selectionnez_la_derniere_date_des_regles), Toast.LENGTH_SHORT).show();
                    saveBtn.setClickable(true);
                    return;
                }

                //check if a profile have this number
                for (Profile p : profiles) {
                    // Another stored profile with the same number blocks the save. The same
                    // profile being edited passes, because its id matches its stored copy. A new
                    // profile has no id yet, so any stored match rejects it.
                    if (this.profile.phone.equals(p.phone)) {
                        if (!Objects.equals(this.profile.id, p.id)) {
                            Toast.makeText(getContext(), getString(R.string.un_dossier_existe_deja_avec_ce_numero), Toast.LENGTH_SHORT).show();
                            saveBtn.setClickable(true);
                            return;
                        }

                    }
                }


                ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setTitle(R.string.sauvegarde);
                // Not cancelable, so the user cannot leave the form until a Firestore callback
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.create();
                progressDialog.show();
                // Profile data to save
                Map<String, Object> profileMap = new HashMap<>();
                profileMap.put("name", this.profile.name);
                profileMap.put("last_menses", this.profile.last_menses);
                profileMap.put("period", this.profile.period);
                profileMap.put("trash", this.profile.trash);
                profileMap.put("phone", this.profile.phone);
                profileMap.put("uid", firebaseUser.getUid());
                profileMap.put("age", this.profile.age);
                profileMap.put("picture", this.profile.picture);
                profileMap.put("phones", this.profile.getPhones());
                profileMap.put("crated_at", this.profile.createdAt);
                profileMap.put("status", this.profile.status);

                if (editmode) {
                    profileMap.put("id", this.profile.id);
                    // Edit mode updates the existing document named by the profile id and stamps
                    // updated_at with Date.toString().
                    profileMap.put("updated_at", new Date().toString());
                    FirebaseFirestore.getInstance().collection("profiles")
                            .document(String.valueOf(this.profile.id)).update(profileMap)
                            .addOnSuccessListener(aVoid -> {
                                // Local storage is updated only after Firestore succeeds, so both
                                // copies change together.
                                sharedPreferencesHelper.updateProfile(this.profile.id, profileMap);
                                uploadPicture(imageFile);
                                saveBtn.setClickable(true);
                                progressDialog.dismiss();
                                startActivity(new Intent(getContext(), MainActivity.class));
                                getActivity().finish();
                            })
                            .addOnFailureListener(e -> {
                                // A failed update signs the user out as well as logging the error;
                                // the form stays open with the button enabled again.
                                FirebaseAuth.getInstance().signOut();
                                progressDialog.dismiss();
                                Log.e("Firestore", "Error writing document", e);
                                saveBtn.setClickable(true);
                            });

                } else {
                    // add() creates a document with a generated id. A second write stores that id
                    // inside the document, and only after that does the local copy get the id, the
                    // picture upload start and the main screen open.
                    FirebaseFirestore.getInstance().collection("profiles")
                            .add(profileMap)
                            .addOnSuccessListener(documentReference -> {
                                String id = documentReference.getId();
                                documentReference.update("id", id)
                                        .addOnSuccessListener(aVoid -> {
                                            Log.d("Firestore", "Document updated with ID: " + id);
                                            profileMap.put("id", id);
                                            this.profile.id = id;
                                            sharedPreferencesHelper.addProfile(this.profile);
                                            saveBtn.setClickable(true);
                                            progressDialog.dismiss();
                                            // The upload starts only here, after profile.id holds
                                            // the generated id, because uploadPicture builds its
                                            // storage path from that id.
                                            uploadPicture(imageFile);
                                            startActivity(new Intent(getContext(), MainActivity.class));
                                            getActivity().finish();
                                        })
                                        .addOnFailureListener(e -> {
                                            Log.e("Firestore", "Error updating document with ID", e);
                                            saveBtn.setClickable(true);
                                            progressDialog.dismiss();
                                        });
                            })
                            .addOnFailureListener(e -> {
                                // A failed add signs the user out and writes nothing locally.
                                FirebaseAuth.getInstance().signOut();
                                Log.e("Firestore", "Error writing document", e);
                                saveBtn.setClickable(true);
                                progressDialog.dismiss();
                            });
                }


            } else {
                Toast.makeText(getContext(), getString(R.string.selectionner_le_contact), Toast.LENGTH_SHORT).show();
                saveBtn.setClickable(true);
            }

        });

        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and profile.period update on every change, including the setProgress
                // call in edit mode, so a loaded profile's period is written back unchanged.
                period_length.setText(getResources().getString(R.string.dur_e_du_cycle) + ": " + progress + " " + getString(R.string.jours));
                profile.period = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (editmode) {
            this.__initViewIfEditMode();
        }
        return view;
    }

    /**
     * Fills the form from the profile being edited. The seek bar is set before the label so its
     * listener's text is immediately replaced by the same value.
     */
    public void __initViewIfEditMode() {

        this.title.setText(R.string.modification_du_profil);
        this.contact.setText(this.profile.name + ": " + this.profile.phone);
        this.userAge.setText(this.profile.age + getString(R.string.ans));
        this.seekBar.setProgress(this.profile.period);
        this.period_length.setText(getResources().getString(R.string.dur_e_du_cycle) + ": " + this.profile.period + " " + getString(R.string.jours));
        // profile.picture is read as a local file path. BitmapFactory.decodeFile returns null when
        // it cannot decode it, and that leaves the preview empty.
        Bitmap bitmap = BitmapFactory.decodeFile(this.profile.picture);
        this.ppPreview.setImageBitmap(bitmap);
        this.lastMensesDate.setText(this.profile.last_menses);

        // Only the card matching the stored status is tinted; a status outside these three tints
        // none.
        switch (this.profile.status) {
            case Profile.REINE_MERE:
                this.lioness_card.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.colorPrimary));
                break;
            case Profile.PANTHERE:
                this.panther_card.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.colorPrimary));
                break;
            case Profile.CHAT:
                this.cat_card.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.colorPrimary));
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The contact is read only for the picker's request code and a RESULT_OK result; a
        // cancelled pick leaves the profile unchanged.
        if (requestCode == PERMISSIONS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                getContactData(data);
            }
        }

        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PERMISSIONS_REQUEST);
               getContactData(data);
            } else {
                // Shown when the READ_CONTACTS request code comes back without RESULT_OK.
                Toast.makeText(getContext(), getString(R.string.ne_peux_donner_la_persmission), Toast.LENGTH_SHORT).show();
            }
        }


        // Request code 1 with a non-null result stores the returned URI in ImageUri.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            ImageUri = data.getData();

        }
    }


    /**
     * Reads the picked contact into the profile: display name, all of its phone numbers, and its
     * full-size photo if it has one. It returns the name and phone, or null after a toast when the
     * contact has no number.
     */
    public String[] getContactData(Intent data) {

        Uri contactUri = data.getData();
        Cursor cursor = getContext().getContentResolver().query(contactUri, null, null, null, null);
        // The Contacts row for the picked URI has the name, the _ID used to find phone rows, and
        // HAS_PHONE_NUMBER.
        cursor.moveToFirst();
        // Retrieve the contact name
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        ArrayList<String> phones = new ArrayList<>();


        cursor.moveToFirst();

        int hasPhone = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
        // The contact cursor is closed before the phone query; only the values already copied out
        // are used afterwards.
        cursor.close();
        String phoneNumber = null;

        if (hasPhone > 0) {


            // Phone rows are matched by CONTACT_ID, with the id bound as a selection argument.
            Cursor phoneCursor = getContext().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{id}, null);

            while (phoneCursor.moveToNext()) {
                phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Whitespace is stripped so that the same number written with different spacing
                // counts as one: "06 12 34 56" becomes "06123456".
                phoneNumber = phoneNumber.replaceAll("\\s", "");
                phones.add(phoneNumber);
            }
            phoneCursor.close();

            // The HashSet removes duplicates but does not keep the cursor's order, so the stored
            // phone list can come out in any order.
            HashSet<String> hashSet = new HashSet<String>();
            hashSet.addAll(phones);
            phones.clear();
            phones.addAll(hashSet);

            //get profile picture
            try {
                // The photo is decoded for the preview and saved to the cache as tempPicture.jpg
                // at JPEG quality 100. That one file name is reused, so each pick overwrites the
                // previous photo.
                InputStream inputStream = openDisplayPhoto(Long.parseLong(id));
                if (inputStream != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    ppPreview.setImageBitmap(bitmap);
                    File f = new File(getContext().getCacheDir(), "tempPicture" + ".jpg");
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    MediaImageHandler mediaImageHandler = new MediaImageHandler(getContext());
                    // profile.picture takes whatever MediaImageHandler.decodeFile returns for the
                    // cached file, and imageFile keeps the file for the upload after saving.
                    profile.picture = mediaImageHandler.decodeFile(f);
                    imageFile = f;
                }

                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            profile.name = name;
            // profile.phone is the last number read from the phone cursor, taken before duplicates
            // were removed, while the full list goes to setPhones.
            profile.phone = phoneNumber;
            profile.setPhones(phones);
            String[] strings = {profile.name, profile.getPhone()};
            this.contact.setText(profile.name + ": " + profile.getPhone());
            return strings;

        } else {
            Toast.makeText(getContext(), "Ce contact ne possède pas de numéro de téléphone", Toast.LENGTH_SHORT).show();
        }

        return null;


    }

    public void chooseImage() {
    }


    @Override
    public void onClick(View v) {
        // Each status card sets the matching status and then moves the highlight to itself; the
        // other two ids open the date and age pickers.
        switch (v.getId()) {
            case R.id.lioness:
                this.profile.status = Profile.REINE_MERE;
                selectProfileStatus(v);
                break;
            case R.id.cat:
                this.profile.status = Profile.CHAT;
                selectProfileStatus(v);
                break;

            case R.id.panther:
                this.profile.status = Profile.PANTHERE;
                selectProfileStatus(v);
                break;

            case R.id.pick_last_menses_date:
                showCalendarPicker();
                break;

            case R.id.pick_age:
                showNumberPicker();
                break;
        }

    }

    /**
     * Uploads the cached contact photo to images/<user uid>/<profile id>. On success it stores the
     * uploaded file's name in profile.online_picture and in the document's online_picture field.
     */
    private void uploadPicture(File file) {
        if (file == null) {
            return;
        }
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        StorageReference ref = storageReference.child("images/" + user.getUid() + "/" + this.profile.id);
        ref.putFile(Uri.fromFile(file)).addOnCompleteListener(task -> {
            // A failed upload has no result: the profile keeps no online picture.
            if (!task.isSuccessful()) return;
            this.profile.online_picture = task.getResult().getMetadata().getName();
            FirebaseFirestore.getInstance().collection("profiles")
                    .document(String.valueOf(this.profile.id)).update("online_picture", task.getResult().getMetadata().getName())
                    .addOnSuccessListener(aVoid -> {

                    })
                    .addOnFailureListener(e -> {

                    });
        });
    }

    /**
     * All three cards are reset to white before the tapped one is tinted, so at most one card is
     * highlighted.
     */
    private void selectProfileStatus(View view) {
        this.cat_card.setBackgroundTintList(getContext().getResources().getColorStateList(android.R.color.white));
        this.lioness_card.setBackgroundTintList(getContext().getResources().getColorStateList(android.R.color.white));
        this.panther_card.setBackgroundTintList(getContext().getResources().getColorStateList(android.R.color.white));

        view.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.colorPrimary));

    }

    private void showCalendarPicker() {
        final Calendar c = Calendar.getInstance();

        // The picker opens on the saved date if it parses with the DATE_FORMAT_PATTERN string in
        // the French locale; otherwise, or if parsing fails, it opens on today.
        if (this.profile.last_menses != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.DATE_FORMAT_PATTERN), Locale.FRENCH);
            try {
                c.setTime(formatter.parse(this.profile.last_menses));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {

            // Display Selected date in textbox
            String date = String.format("%d-%d-%d", dayOfMonth, month + 1, year);

            lastMensesDate.setText(date);
            profile.last_menses = date;

        }, mYear, mMonth, mDay);
        // The maximum date is today, so future dates cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Offers ages 1 to 99, starting at 21 and wrapping at both ends. Only OK stores the value;
     * Cancel leaves profile.age as it was, 0 if never set, which the save rejects.
     */
    private void showNumberPicker() {
        final NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(1);
        picker.setMaxValue(99);
        picker.setWrapSelectorWheel(true);
        picker.setValue(21);
        picker.setOnValueChangedListener((picker1, i, i1) -> {

        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.definissez_l_age);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            userAge.setText(picker.getValue() + getString(R.string.ans));
            profile.age = picker.getValue();
        });

        builder.setNegativeButton(R.string.annuler, (dialog, which) -> {

        });


        builder.setView(picker);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onPause() {
        // Unlike the settings sheet, this one stays open on pause, so the form keeps its state
        // while the contact picker activity is in front.
        super.onPause();
    }

    /**
     * Opens the contact's full-size display photo as a stream. It returns null on IOException,
     * which includes a contact without a display photo, so the caller skips the picture.
     */
    public InputStream openDisplayPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        try {
            AssetFileDescriptor fd =
                    getContext().getContentResolver().openAssetFileDescriptor(photoUri, "r");
            return fd.createInputStream();
        } catch (IOException e) {
            return null;
        }
    }

}
