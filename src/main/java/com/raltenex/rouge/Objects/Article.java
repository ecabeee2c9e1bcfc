/*
 * Plain data holder for one blog post and its author, filled field by field. liked defaults to
 * false and changes only through setLiked or direct assignment.
 */
package com.raltenex.rouge.Objects;

import java.util.ArrayList;

public class Article {

    public int id;
    public String title, content, excerpt, author, featured_image, image_full, link, replies_link;
    public ArrayList<Integer> categories, tags;
    public boolean liked = false;
    public String published_date;
    public int author_id;
    public int featured_media_id;
    public String author_description, author_email, author_url, author_image;

    public boolean isliked(){
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
