/*
 * Stand-in for the html-textview library's HtmlHttpImageGetter: each image of the HTML is
 * downloaded in the background and drawn into the text view once it has arrived.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches each image on a new plain thread, where the library uses an AsyncTask, and redraws the
 * text once the bitmap is set as the placeholder's level.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView container;

    public HtmlHttpImageGetter(TextView textView) {
        container = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable holder = new LevelListDrawable();
        new Thread(() -> {
            try (InputStream in = new URL(source).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    return;
                }
                container.post(() -> {
                    holder.addLevel(1, 1, new BitmapDrawable(container.getResources(), bitmap));
                    holder.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    holder.setLevel(1);
                    container.setText(container.getText());
                });
            } catch (IOException e) {
                Log.e("HtmlHttpImageGetter", "image not loaded: " + source, e);
            }
        }).start();
        return holder;
    }
}
