/*
 * Shows, for one day, the profiles kept in shared preferences as a list, plus one card for a
 * profile picked at random among those marked recommended. newInstance packs a page, a title and a
 * day in epoch milliseconds into the arguments. onCreate unpacks them, and onCreateView stamps
 * that day on every profile, computes each status description, builds the adapter and fills the
 * card. The card picture comes from Firebase Storage under the signed-in user's id and the profile
 * id. Tapping the picture opens the media screen, and tapping the card opens a bottom sheet.
 */
package com.raltenex.rouge.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.raltenex.rouge.Adapters.ProfileAdapter;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.DetailledMediaActivity;
import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetFragmentProfileDetail;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.StatusDescription;
import com.raltenex.rouge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class FragmentActivity extends abstractFragment {

    private int page;
    private String title;
    /**
     * The static list is replaced every time a view is created, so it always refers to the list of
     * the latest view. Each page keeps its own adapter.
     */
    public static List<Profile> profileArrayList;
    public ProfileAdapter profileAdapter;
    RecyclerView recyclerView ;
    DBHelper dbHelper;
    public Date date;


    /**
     * The day is passed as epoch milliseconds under "date", and page and title go under the keys
     * that onCreate reads back.
     */
    public static FragmentActivity newInstance(int page, String title, long date) {
        FragmentActivity fragment = new FragmentActivity();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        args.putLong("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No page or title goes into the arguments here, so onCreate falls back to page 0 and a null
     * title. The date is read as dd-MM-yyyy; one that does not parse leaves epoch 0.
     */
    public static FragmentActivity newInstance(String date) {
        FragmentActivity fragment = new FragmentActivity();
        Bundle args = new Bundle();
        try {
            args.putLong("date", new SimpleDateFormat("dd-MM-yyyy").parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to page 0, a null title and, through getLong's default of 0, a
        // date at the epoch start.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
        date = new Date(getArguments().getLong("date"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_activity, container, false);

        dbHelper = new DBHelper(getContext());
        profileArrayList = sharedPreferencesHelper.getProfiles();

        // Each profile gets this page's day before its status description is computed, so the
        // description is worked out for that day. A ParseException is only printed, and the loop
        // goes on with the next profile.
        for (Profile profile : profileArrayList){
            profile.date = date.getTime();
            try {
                profile.statusDescription(getContext());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        recyclerView = view.findViewById(R.id.list_item);
        // The adapter also receives the day, and it shows the same list object that was just
        // stamped.
        profileAdapter = new ProfileAdapter(getContext(), profileArrayList, date);
        // This layout manager reports that it can never scroll vertically, so the list does no
        // vertical scrolling of its own.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(profileAdapter);

        //Recommendations
        final ConstraintLayout cardView = view.findViewById(R.id.cardView);
        // A null result means no profile is marked recommended, and the branch below then hides
        // the card.
        final Profile recommendation = getTodayRecommendation();

        if (recommendation == null){
            // The card is only hidden, and it still receives the click listener below, which
            // returns at once for a null recommendation.
            cardView.setVisibility(View.GONE);
            TextView noRecommendation = view.findViewById(R.id.no_recommendation);
            noRecommendation.setVisibility(View.VISIBLE);
        } else {

            TextView profileName = view.findViewById(R.id.textView);
            TextView profileDescription = view.findViewById(R.id.textViewddvqd);
            TextView profileMode = view.findViewById(R.id.textViewd);
            TextView profilePregnancy = view.findViewById(R.id.textViesvsvwd);
            ImageView profileStatusIcon = view.findViewById(R.id.imageView);
            ImageView profileModeIcon = view.findViewById(R.id.imageViewdcvdvq);
            ImageView profilePicture = view.findViewById(R.id.imageView3);
            ImageView profileZoneIcon = view.findViewById(R.id.imageViewdc);

            profileName.setText(recommendation.name);
            // The status icon is made visible only for REINE_MERE; for any other status it keeps
            // its layout visibility.
            if (recommendation.status==Profile.REINE_MERE){

                profileStatusIcon.setVisibility(View.VISIBLE);
            }
            // The uid comes from the current Firebase user, so a user must be signed in when the
            // card is built.
            String path = "images/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+recommendation.id;
            // The picture loads asynchronously. If the URL lookup fails, or the fragment has left
            // its activity by then, the view keeps its layout image.
            FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl()
                    .addOnSuccessListener(uri -> {
                        if (getContext() != null) Glide.with(getContext())
                            .load(uri.toString())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false)
                            .into(profilePicture);
                    });
            // The icon is stored as a drawable resource id in decimal text and turned back into an
            // int with Integer.parseInt. A missing key leaves the layout icon in place.
            if (recommendation.hashMapData.get("zone_icon") != null) {
                profileZoneIcon.setImageResource(Integer.parseInt(recommendation.hashMapData.get("zone_icon")));
            }

            profileDescription.setText(new StatusDescription(getContext(), recommendation.hashMapData).getText());
            if (recommendation.hashMapData.get("mode_icon") != null) {

                profileModeIcon.setImageResource(Integer.parseInt(recommendation.hashMapData.get("mode_icon")));
            }
            // A missing "mode" or "pregnancy" key gives null, which setText shows as empty text.
            profileMode.setText(recommendation.hashMapData.get("mode"));
            profilePregnancy.setText(recommendation.hashMapData.get("pregnancy"));

            // The picture is the shared element of the transition under the name
            // "imageProfilePicture". The media screen receives the profile id under the extra
            // "profilePicture".
            profilePicture.setOnClickListener(view1 -> {
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity(), profilePicture, "imageProfilePicture");
                Intent intent = new Intent(getContext(), DetailledMediaActivity.class);
                intent.putExtra("profilePicture", recommendation.id);
                startActivity(intent, options.toBundle());
            });
        }
        cardView.setOnClickListener(v -> {
            if (recommendation == null)
                return;
            BottomSheetFragmentProfileDetail.newInstance(recommendation).show(getFragmentManager(), "add_photo_dialog_fragment");
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refreshes the rows when the fragment comes back into view, and it relies on
        // onCreateView having already created the adapter.
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the recommended profiles from the static list and returns one of them chosen
     * uniformly, or null if there are none. For example, with 3 recommended profiles nextInt(3)
     * yields 0, 1 or 2. A new Random is used on each call, so a recreated view may show a
     * different profile.
     */
    private Profile getTodayRecommendation(){

        List<Profile> recommendations = new ArrayList<>();
        for (Profile profile : profileArrayList){
            if (profile.recommended)
                recommendations.add(profile);
        }

        if (recommendations.isEmpty())
            return null;

        return recommendations.get(new Random().nextInt(recommendations.size()));
    }
}
