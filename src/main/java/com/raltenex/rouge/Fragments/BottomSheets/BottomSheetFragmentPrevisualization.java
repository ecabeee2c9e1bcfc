/*
 * Previews a chosen date. Every stored profile is listed with its date moved to that day and its
 * status recomputed. A card shows one recommended profile picked at random: its name, status, mode
 * and pregnancy texts, and a picture fetched from Firebase Storage. A tap on the card opens the
 * profile detail sheet, and a tap on the picture opens it in DetailledMediaActivity. An
 * ActionCodeBuilder started with 'V' carries the date as a meta and is saved with id -1 on
 * dismiss, which pausing triggers.
 */
package com.raltenex.rouge.Fragments.BottomSheets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.raltenex.rouge.Adapters.ProfileAdapter;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.DetailledMediaActivity;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.StatusDescription;
import com.raltenex.rouge.R;
import com.raltenex.rouge.Scripts.ActionCodeBuilder.ActionCodeBuilder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomSheetFragmentPrevisualization extends abstractBottomSheetDialog{

    /**
     * Uses the two-argument constructor, the one that also sets the context and the action
     * builder.
     */
    public static BottomSheetFragmentPrevisualization newInstance(Date date, Context context){
        return new BottomSheetFragmentPrevisualization(date, context);
    }

    Date date;
    Context context;
    ActionCodeBuilder actionCodeBuilder;

    public BottomSheetFragmentPrevisualization(Date date){
        this.date = date;
    }

    /**
     * The date meta is attached up front, so it is already in the builder when onDismiss saves it.
     */
    public BottomSheetFragmentPrevisualization(Date date, Context context){
        this.date = date;
        this.context = context;
        this.actionCodeBuilder =  new ActionCodeBuilder('V');
        JSONObject metas = new JSONObject();
        try {
            metas.put("date", date.toString());
            this.actionCodeBuilder.metas.put(metas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    DBHelper dbHelper;
    ProfileAdapter profileAdapter;
    List<Profile> profileArrayList;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity, container, false);
        // Profiles come from the inherited sharedPreferencesHelper. Each one's date is set to the
        // chosen day before statusDescription runs, so the status reflects that day. A
        // ParseException is printed and the loop goes on to the next profile.
        profileArrayList = sharedPreferencesHelper.getProfiles();
        for(Profile profile : profileArrayList){
            profile.date = date.getTime();
            try {
                profile.statusDescription(getContext());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        recyclerView = rootView.findViewById(R.id.list_item);

        // The adapter shares this list, so it sees the dates and statuses just set.
        profileAdapter = new ProfileAdapter(getContext(), profileArrayList, date);

        // Vertical scrolling is turned off, so the list itself never scrolls vertically.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(profileAdapter);

        ConstraintLayout cardView = rootView.findViewById(R.id.cardView);
        // Returns null when no profile is marked recommended.
        Profile todayRecommendationProfile = getTodayRecommendation();

        // Without a recommendation the card is hidden and the no-recommendation text is shown
        // instead.
        if(todayRecommendationProfile == null) {
            cardView.setVisibility(View.GONE);
            TextView no_recommendation = rootView.findViewById(R.id.no_recommendation);
            no_recommendation.setVisibility(View.VISIBLE);
        } else {
            todayRecommendationProfile.date = date.getTime();
            TextView name = rootView.findViewById(R.id.textView);
            TextView status_text = rootView.findViewById(R.id.textViewddvqd);
            TextView mode_text = rootView.findViewById(R.id.textViewd);
            TextView pregnancy_text = rootView.findViewById(R.id.textViesvsvwd);

            ImageView check = rootView.findViewById(R.id.imageView);
            ImageView mode_image = rootView.findViewById(R.id.imageViewdcvdvq);
            ImageView picture = rootView.findViewById(R.id.imageView3);
            ImageView status_image = rootView.findViewById(R.id.imageViewdc);

            name.setText(todayRecommendationProfile.name);
            // The check mark appears only for profiles whose status is REINE_MERE.
            if (todayRecommendationProfile.status == Profile.REINE_MERE) {
                check.setVisibility(View.VISIBLE);
            }
            HashMap<String, String> hashMapData = todayRecommendationProfile.hashMapData;

            // `zone_icon` holds a drawable resource id as a string and is parsed to int; with no
            // entry, the layout's image stays.
            if(hashMapData.get("zone_icon") != null){
                status_image.setImageResource(Integer.parseInt(hashMapData.get("zone_icon")));
            }

            // Uses the context given to the constructor, not getContext().
            StatusDescription statusDescription = new StatusDescription(context, hashMapData);
            status_text.setText(statusDescription.getText());
            if(hashMapData.get("mode_icon") != null){
                mode_image.setImageResource(Integer.parseInt(hashMapData.get("mode_icon")));
            }
            mode_text.setText(hashMapData.get("mode"));
            pregnancy_text.setText(hashMapData.get("pregnancy"));

            // The path is `images/<uid>/<profile id>`. It needs a signed-in Firebase user, because
            // getCurrentUser() is dereferenced directly.
            String file_path_child = "images/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + todayRecommendationProfile.id;
            StorageReference imagesRef = FirebaseStorage.getInstance().getReference().child(file_path_child);
            // The URL is resolved asynchronously. Glide caches the image on disk with every
            // strategy and keeps memory caching on. A failure is only logged and leaves the
            // default picture.
            imagesRef.getDownloadUrl().addOnSuccessListener(uri -> {
                // A screen destroyed by then keeps the layout default.
                if (((Activity) context).isDestroyed()) return;
                Glide.with(context).load(uri.toString()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).into(picture);
            }).addOnFailureListener(e -> {
                Log.e("storage path", e.toString());
            });

            // Opens the full-screen view with a shared-element transition named
            // "imageProfilePicture", passing the profile's online_picture rather than the storage
            // URL.
            picture.setOnClickListener(view -> {
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity(), picture, "imageProfilePicture");
                Intent intent = new Intent(getContext(), DetailledMediaActivity.class);
                intent.putExtra("profilePicture", todayRecommendationProfile.online_picture);
                startActivity(intent, options.toBundle());
            });
        }
        // The listener is attached even when the card is hidden, so the null check guards the
        // no-recommendation case.
        cardView.setOnClickListener(view -> {
            if(todayRecommendationProfile == null){
                return;
            }
            BottomSheetFragmentProfileDetail dialogFragment = BottomSheetFragmentProfileDetail.newInstance(todayRecommendationProfile);
            dialogFragment.show(getFragmentManager(), "add_photo_dialog_fragment");
        });


        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The save uses -1 as the id; the preview date travels in the metas added in the
        // constructor.
        actionCodeBuilder.saveAction(getContext(), -1);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }


    /**
     * Filters the recommended profiles and picks one uniformly with a fresh Random. For example,
     * three recommended profiles give nextInt(3), an index from 0 to 2, so each call can return a
     * different profile.
     */
    private Profile getTodayRecommendation() {
        List<Profile> recommendationProfileArrayList = new ArrayList<>();
        for(Profile profile : profileArrayList){
            if(profile.recommended){
                recommendationProfileArrayList.add(profile);
            }
        }
        if(recommendationProfileArrayList.isEmpty()){
            return null;
        } else {
            return recommendationProfileArrayList.get(new Random().nextInt(recommendationProfileArrayList.size()));
        }
    }
}
