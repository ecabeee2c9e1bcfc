/*
 * Binds user profiles into RecyclerView cards showing a name, a status line built by
 * StatusDescription from the profile's data map, an optional mode icon, and a profile picture
 * fetched from Firebase Storage. Tapping the card opens a profile bottom sheet, and tapping the
 * picture starts DetailledMediaActivity with a shared-element transition. The picture's download
 * URL arrives asynchronously after binding, so the image view may fill in later. The context must
 * be a FragmentActivity, and a Firebase user must be signed in.
 */
package com.raltenex.rouge.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.raltenex.rouge.DetailledMediaActivity;
import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetFragmentProfileDetail;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.StatusDescription;
import com.raltenex.rouge.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {
    /**
     * Held by reference; getItemCount reads its current size on each call.
     */
    List<Profile> profiles;
    Context context;
    Date date;

    public ProfileAdapter(Context context, ArrayList<Profile> profiles){
        this.context = context;
        this.profiles = profiles;

    }
    /**
     * Accepts any List, unlike the ArrayList-only constructor, and also stores a date.
     */
    public ProfileAdapter(Context context, List<Profile> profiles, Date date){
        this.context = context;
        this.profiles = profiles;
        this.date = date;

    }

    //*********************************Holder Starts*************************************************************
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView profile;
        public TextView name;
        public TextView description;
        public ImageView mode;
        public ConstraintLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            profile = itemView.findViewById(R.id.imageView2);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            mode = itemView.findViewById(R.id.imageView3);
            container = itemView.findViewById(R.id.container);


        }
    }
    //********************************Holder Ends********************************************************************

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.profile_card_simple, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The holder is never returned to the pool, so the late image callback below cannot paint
        // into a row that now shows another profile.
        viewHolder.setIsRecyclable(false);
        final Profile profile = profiles.get(position);
        // Serializes the whole profile with Gson on every bind, only for the debug log.
        Log.d("profile " + position, new Gson().toJson(profile));
        viewHolder.container.setOnClickListener(view->{
            if(profile == null) return;
            BottomSheetFragmentProfileDetail dialogFragment = BottomSheetFragmentProfileDetail.newInstance(profile);
            dialogFragment.show(( ((FragmentActivity)context).getSupportFragmentManager()), "add_photo_dialog_fragment");

        });
        viewHolder.name.setText(profile.name);
        HashMap<String, String> hashMapData = profile.hashMapData;
        // The map may be null here, and StatusDescription receives it as it is. The mode icon
        // below is set only when both the map and its mode_icon entry exist.
        StatusDescription statusDescription = new StatusDescription(context,hashMapData);
        viewHolder.description.setText(statusDescription.getText());
        if(hashMapData != null){
            if(hashMapData.get("mode_icon")!= null){
                // mode_icon holds a drawable resource id as decimal text; Integer.parseInt throws
                // NumberFormatException on any other text.
                viewHolder.mode.setImageResource(Integer.parseInt(hashMapData.get("mode_icon")));
            }
        }
        // Points to "images/<user id>/<profile id>"
        String storagePath = "images/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + profile.id;
        // Needs a signed-in user, since the uid comes from getCurrentUser.
        StorageReference imagesRef = FirebaseStorage.getInstance().getReference().child(storagePath);

        // The URL arrives asynchronously. Failures are only logged, and the image view then keeps
        // what the layout gave it, as it does when the screen is destroyed by then.
        imagesRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                if (((FragmentActivity) context).isDestroyed()) return;
                // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on
                // disk, so later binds of the same URL skip the network.
                Glide.with(context)
                        .load(uri.toString())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .into(viewHolder.profile);
            }
        }).addOnFailureListener(new OnFailureListener() {
            // Handle any errors
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("storage path",e.toString());
            }
        });
        // The transition name imageProfilePicture pairs this image with the view that has the same
        // transition name in the started activity. The intent passes the profile id, not an image
        // URL.
        viewHolder.profile.setOnClickListener(view->{

            // Setup the transition to the detail activity
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(((FragmentActivity)context), viewHolder.profile,"imageProfilePicture");
            Intent i=new Intent(context, DetailledMediaActivity.class);
            i.putExtra("profilePicture",profile.id);
            context.startActivity(i, options.toBundle());
        });

    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }
}
