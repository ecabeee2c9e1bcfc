/*
 * Binds a list of blog articles into RecyclerView cards. Each card renders the article's HTML
 * title and excerpt, loads its featured image as a small thumbnail through Glide, and opens a
 * bottom sheet with the article on tap. The list is held by reference, so the item count follows
 * the caller's list, and the context must be a FragmentActivity for the sheet.
 */
package com.raltenex.rouge.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.raltenex.rouge.Fragments.BottomSheets.BottomArticleDetailActivity;
import com.raltenex.rouge.Objects.Article;
import com.raltenex.rouge.R;

import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolder> {
    /**
     * The caller's list is assigned, not copied; after changing it the caller must notify the
     * adapter for rows to update.
     */
    ArrayList<Article> posts;
    Context context;

    public PostsAdapter(Context context, ArrayList<Article> posts){
        this.context = context;
        this.posts = posts;

    }
    //*********************************Holder Starts*************************************************************
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView profile;
        public HtmlTextView title;
        public HtmlTextView description;
        public ConstraintLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            profile = itemView.findViewById(R.id.imageView2);
            title = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            container = itemView.findViewById(R.id.container);

        }
    }
    //********************************Holder Ends********************************************************************

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.blog_card_simple, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Keeps this holder out of the recycled-view pool, so its views are not rebound to another
        // position.
        viewHolder.setIsRecyclable(false);
        final Article article = posts.get(position);
        Log.d("post",article.featured_image);

        viewHolder.title.setHtml(article.title);
        viewHolder.description.setHtml(article.excerpt);
        // The lambda captures this position's article. The cast requires the context to be a
        // FragmentActivity, or the tap throws ClassCastException.
        viewHolder.container.setOnClickListener(view->{
            BottomArticleDetailActivity dialogFragment = BottomArticleDetailActivity.newInstance(article);
            dialogFragment.show(( ((FragmentActivity)context).getSupportFragmentManager()), "add_photo_dialog_fragment");
        });

        // override(100,100) decodes the image to 100 by 100 pixels, and centerCrop fills that
        // square by trimming the longer side.
        Glide.with(context)
                .load(article.featured_image)
                .apply(new RequestOptions().override(100,100))
                .centerCrop()
                .into(viewHolder.profile);


    }

    @Override
    public int getItemCount() {
        return posts.size();
    }
}
