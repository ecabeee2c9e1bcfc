/*
 * Shows one article in a bottom sheet with its featured image, author credit, HTML body, share
 * button and a like button that starts hidden. A tap on like sends a GET to the blog REST API. The
 * `status` field of the reply sets the article's liked flag and the heart icon. A tap on the
 * author opens a dialog with the author's details. Taps are recorded as action letters ('L', 'S')
 * in an ActionCodeBuilder started with 'B', which is saved under the name "blog" with the article
 * id when the sheet is dismissed. Pausing also dismisses the sheet, so the save happens then too.
 */
package com.raltenex.rouge.Fragments.BottomSheets;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.raltenex.rouge.DatabaseHandler.Config;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.Objects.Article;
import com.raltenex.rouge.Objects.User;
import com.raltenex.rouge.R;
import com.raltenex.rouge.Scripts.ActionCodeBuilder.ActionCodeBuilder;
import com.raltenex.rouge.Utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class BottomArticleDetailActivity extends abstractBottomSheetDialog {

    /**
     * The article on display; the like and check requests change its liked flag from their
     * response callbacks.
     */
    Article article;
    /**
     * Kept as a field because the request callbacks swap its icon after onCreateView has returned.
     */
    ImageView like;
    /**
     * Read from the Data store under "MAIN_USER"; its i_care_id and facebook_token go into every
     * request URL this class builds.
     */
    User user;
    /**
     * Collects action letters while the sheet is open and is written out once, in onDismiss.
     */
    ActionCodeBuilder actionCodeBuilder;

    public static BottomArticleDetailActivity newInstance(Article article) {
        return new BottomArticleDetailActivity(article);
    }

    public BottomArticleDetailActivity(Article article){
        this.article = article;
        user = (User) Data.getInstance(getContext()).__get("MAIN_USER", User.class);
        actionCodeBuilder = new ActionCodeBuilder('B');
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_detail_layout, container);
        ImageView imageView = view.findViewById(R.id.image);
        like = view.findViewById(R.id.like);
        like.setVisibility(View.GONE);
        ImageView share = view.findViewById(R.id.share);
        HtmlTextView htmlTextView = view.findViewById(R.id.htmlTextView);
        TextView authorText = view.findViewById(R.id.author);
        // With no featured image the ImageView keeps whatever the layout sets.
        if(article.featured_image != null){
            Glide.with(getContext()).load(article.featured_image).centerCrop().into(imageView);
        }
        // The credit is the `par` string resource, a space, then the author name.
        authorText.setText(getString(R.string.par) + " " + article.author);
        // The HtmlHttpImageGetter fetches remote images referenced in the HTML and draws them
        // inline.
        htmlTextView.setHtml(article.content, new HtmlHttpImageGetter(htmlTextView));
        // Clears the movement method, so the text view does no link or scroll handling of its own.
        htmlTextView.setMovementMethod(null);
        // An article already liked when the sheet opens records 'L' and shows the filled heart.
        if(article.isliked()){
            actionCodeBuilder.addAction('L');
            like.setImageDrawable(getContext().getDrawable(R.drawable.ic_baseline_favorite_24));
        }
        // A request is sent only when the user has an i_care_id; a JSONException from reading the
        // config is printed and nothing is sent.
        like.setOnClickListener(view1 -> {
            try{
                if(user.i_care_id != null)
                    unLikeArticle();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Records 'S', offers the article link as plain text through a chooser, then dismisses,
        // which saves the action code.
        share.setOnClickListener(view12 -> {
            actionCodeBuilder.addAction('S');
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, article.link);
            getContext().startActivity(Intent.createChooser(sendIntent, getString(R.string.partager_cet_article)));
            dismiss();
        });
        authorText.setOnClickListener(view13 -> showAuthor());

        return view;
    }

    /**
     * Builds `<rest_api>/user/<i_care_id>/like?_token=<token>&post_id=<id>` from the config's
     * "blog" object, queues the request and returns true at once, before any reply arrives.
     */
    private boolean unLikeArticle() throws JSONException {
        Config config = Config.getInstance(getContext());
        JSONObject rest_api = config.__get().getJSONObject("blog");
        String url = rest_api.getString("rest_api");
        url = url + "/user/" + user.i_care_id + "/like";
        JSONObject body = new JSONObject();
        body.put("post_id", article.id);
        body.put("_token", user.facebook_token);

        url = url + "?_token=" + user.facebook_token;
        url = url + "&post_id=" + article.id;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // `message` is read before `status`, so a reply without `message` throws here
                    // and leaves both flag and icon unchanged.
                    String message = response.getString("message");
                    // A true status marks the article liked, fills the heart and toasts the server
                    // message; false clears the flag and shows the outline heart without a toast.
                    if(response.getBoolean("status")){
                        article.setLiked(true);
                        like.setImageDrawable(getContext().getDrawable(R.drawable.ic_baseline_favorite_24));
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        article.setLiked(false);
                        like.setImageDrawable(getContext().getDrawable(R.drawable.ic_baseline_favorite_border_24));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are shown as the VolleyError's string.
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        return true;
    }

    /**
     * Fetches the user record and searches the `_liked_posts` string for the article id wrapped in
     * quotes. For example, id 42 matches `"42"` but not `"142"`. A match only ever sets the liked
     * flag and never clears it.
     */
    private void CheckIfUserLikeTheArticle() throws JSONException {
        Config config = Config.getInstance(getContext());
        JSONObject rest_api = config.__get().getJSONObject("blog");
        String url = rest_api.getString("rest_api");
        url = url + "/user/" + user.i_care_id;

        url = url + "?_token=" + user.facebook_token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String message = response.getString("_liked_posts");
                    if(message.contains("\"" + article.id + "\"")){
                        like.setImageDrawable(getContext().getDrawable(R.drawable.ic_baseline_favorite_24));
                        article.setLiked(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so the icon keeps its current state.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause makes onDismiss save the action code when the sheet leaves the
        // screen.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The action name must be set before saveAction, which stores it together with the article
        // id.
        actionCodeBuilder.action_name = "blog";
        actionCodeBuilder.saveAction(getContext(), article.id);
    }

    private void showAuthor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.author_detail_view, null);
        builder.setView(dialogLayout);

        builder.setView(dialogLayout).setCancelable(true);

        RoundedImageView author_image = dialogLayout.findViewById(R.id.author_image);
        TextView author_name = dialogLayout.findViewById(R.id.author_name);
        TextView author_description = dialogLayout.findViewById(R.id.author_description);
        TextView author_email = dialogLayout.findViewById(R.id.author_email);

        // The author image loads only when author_image is not the empty string; otherwise the
        // rounded view keeps its layout image.
        if(!article.author_image.equals("")){
            Glide.with(getContext()).load(article.author_image).into(author_image);
        }
        author_name.setText(article.author);
        author_description.setText(article.author_description);
        author_email.setText(article.author_email);

        builder.show();
    }
}
