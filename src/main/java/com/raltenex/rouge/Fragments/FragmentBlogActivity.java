/*
 * Loads blog articles page by page from a REST URL read from Firebase Remote Config and shows them
 * in a list. onCreate creates the article list and its adapter and requests page 1 before any view
 * exists. The view then asks for the next page each time the list comes to rest at its bottom, and
 * a swipe empties the list and reloads page 1. getArticles sends each request through the shared
 * Volley queue and appends one Article per JSON array item to the list. On error it shows a
 * message and steps the page counter back. The scroll listener, the refresh listener and the
 * Volley callbacks all share the list, the adapter and the paged counter.
 */
package com.raltenex.rouge.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.raltenex.rouge.Adapters.PostsAdapter;
import com.raltenex.rouge.Objects.Article;
import com.raltenex.rouge.R;
import com.raltenex.rouge.Utils.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBlogActivity extends abstractFragment {

    private int page;
    private String title;
    public static final String HOST = "https://blog.example/";
    public static final String HOST_REST_API = HOST + "wp-json/";
    private static final int ARTICLES_TAGS_ID = 50;
    /**
     * getArticles appends "&page=" and a number to this value, so the configured URL is expected
     * to already carry a query part.
     */
    String HOST_POSTS = "";
   /**
    * Page number of the last load. A request error steps it back before the failed page, so the
    * next scroll to the end asks for that page again.
    */
   int paged = 1;
    PostsAdapter postsAdapter;
    RecyclerView recyclerView ;
    ArrayList<Article> posts;
    TextView noConnexion;

    public static FragmentBlogActivity newInstance(int page, String title) {
        FragmentBlogActivity fragment = new FragmentBlogActivity();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentBlogActivity newInstance() {
        FragmentBlogActivity fragmentBlogActivity = new FragmentBlogActivity();
        Bundle args = new Bundle();
        fragmentBlogActivity.setArguments(args);
        return fragmentBlogActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
        // The list and adapter are built here rather than in onCreateView, so the first request,
        // started just below, fills the same list that the view later attaches.
        posts = new ArrayList<>();
        postsAdapter = new PostsAdapter(getContext(),posts);
        try {
            HOST_POSTS = mFirebaseRemoteConfig.getString("blog_rest_api");
            getArticles(paged);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_blog_activity, container, false);
        recyclerView = view.findViewById(R.id.list_item);
        noConnexion = view.findViewById(R.id.no_connexion);
        recyclerView.setAdapter(postsAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) being false means the list cannot move further down.
                // Requiring the idle state makes this fire once each time the list settles at the
                // end: with paged at 1, it becomes 2 and page 2 is requested.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE){
                    paged++;
                    try {
                        getArticles(paged);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        SwipeRefreshLayout swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        swipeToRefresh.setOnRefreshListener(() -> {
            // The adapter shows this same list, so it is emptied rather than replaced, and paging
            // starts again from the first page.
            posts.clear();
            postsAdapter.notifyDataSetChanged();
            paged = 1;
            try {
                getArticles(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The indicator stops as soon as the request is queued; it does not wait for the
            // asynchronous answer.
            swipeToRefresh.setRefreshing(false);
        });
        return view;
    }

    private void getArticles(int paged) throws JSONException {
        // For paged 3 the URL is the configured value followed by "&page=3".
        String url = HOST_POSTS+"&page="+paged;
        Log.d("posts link",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                // An empty page returns early, so the adapter is not notified and the
                // no-connection text is left as it was.
                if (jsonArray.length()==0){
                    return;
                }

                // Every field is read with a getter that throws JSONException on a missing key.
                // Such an exception ends the loop, keeps the articles already added from this page
                // and drops the rest.
                for (int i=0; i<jsonArray.length();i++){
                    Article article = new Article();
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    article.id = object.getInt("id");
                    article.published_date = object.getString("date");
                    article.link = object.getString("link");
                    article.title = object.getJSONObject("title").getString("rendered");
                    article.author = object.getJSONObject("author_datas").getString("name");
                    article.author_image = object.getJSONObject("author_datas").getString("picture");
                    article.author_description = object.getJSONObject("author_datas").getString("description");
                    article.author_email = object.getJSONObject("author_datas").getString("email");
                    article.excerpt = object.getJSONObject("excerpt").getString("rendered");
                    article.content = object.getJSONObject("content").getString("rendered");
                    article.featured_media_id = object.getInt("featured_media");
                    article.featured_image = object.getString("fimg_url");
                    article.image_full = object.getString("fimg_large_url");
                    // Only the first entry of the "replies" and "author" link arrays is used.
                    article.replies_link = object.getJSONObject("_links").getJSONArray("replies").getJSONObject(0).getString("href");
                    article.author_url = object.getJSONObject("_links").getJSONArray("author").getJSONObject(0).getString("href");
                    posts.add(article);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after a full or a partly failed parse, so any articles added are shown and
            // the no-connection text is hidden.
            postsAdapter.notifyDataSetChanged();
            noConnexion.setVisibility(View.GONE);

        },error -> {
            // NoConnectionError is a NetworkError, so it has to be checked first
            if (error instanceof NoConnectionError) {
                noConnexion.setVisibility(View.VISIBLE);
            } else if (error instanceof NetworkError) {
            } else if (error instanceof ServerError) {
                // A server error is treated as the end of the pages, and the toast tells the user
                // that no more articles were found.
                Toast.makeText(getContext(),"Plus d'articles trouvés",Toast.LENGTH_SHORT).show();

            } else if (error instanceof AuthFailureError) {
            } else if (error instanceof ParseError) {
            } else if (error instanceof TimeoutError) {
            }
            // After any error, the next scroll to the end requests the failed page again.
            this.paged=paged-1;
        });
        // The request runs asynchronously, and its response or error comes back through the
        // callbacks above.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);

    }
}
