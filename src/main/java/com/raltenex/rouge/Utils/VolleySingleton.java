/*
 * Builds one RequestQueue on the first getInstance call and gives every later caller the same
 * object; a context passed on a later call is ignored.
 */
package com.raltenex.rouge.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, built on the application context.
 */
public class VolleySingleton {
    private static VolleySingleton singleton;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // The application context is used so that the queue does not hold an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (singleton == null) {
            singleton = new VolleySingleton(context);
        }
        return singleton;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
