/*
 * Bottom sheet that shows the privacy policy, whose address comes from remote config, and when
 * acceptance is enabled it gates a launch button behind a checkbox. onCreateView reads the url
 * first and then loads it into the WebView. Ticking the checkbox shows the button and unticking
 * hides it; pressing the button dismisses this sheet and opens BottomSheetNewProfileFragment.
 * getTermsAndConditions instead downloads the same url as HTML text into the TextView and reveals
 * the checkbox once the text arrives.
 */
package com.raltenex.rouge.Fragments.BottomSheets;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raltenex.rouge.R;
import com.raltenex.rouge.Utils.VolleySingleton;

public class BottomSheetPolicy extends abstractBottomSheetDialog {

    TextView htmlTextView;
    WebView webView;
    CheckBox checkBox;
    ConstraintLayout container;
    /**
     * Defaults to true, so the no-argument constructor and newInstance() both show the acceptance
     * controls.
     */
    boolean showAcceptance = true;
    String url;

    public static BottomSheetPolicy newInstance(){
        return new BottomSheetPolicy();
    }

    public static BottomSheetPolicy newInstance(boolean showAcceptance){
        return new BottomSheetPolicy(showAcceptance);
    }

    public BottomSheetPolicy(){}
    public BottomSheetPolicy(boolean showAcceptance){
        this.showAcceptance = showAcceptance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.policy_acceptance_layout, container);
        // Must be read before getTermsAndConditionsView or getTermsAndConditions runs, because
        // both use url.
        url = mFirebaseRemoteConfig.getString("privacy_policy");

        checkBox = v.findViewById(R.id.readAndApproved);
        final FloatingActionButton launchApp = v.findViewById(R.id.launchApp);
        htmlTextView = v.findViewById(R.id.htmlTextView);
        ViewGroup group = v.findViewById(R.id.container);
        webView = v.findViewById(R.id.webview);

        // The container group holds the acceptance controls; GONE also removes their space from
        // the layout.
        if(showAcceptance){
            group.setVisibility(View.VISIBLE);
        }else{
            group.setVisibility(View.GONE);
        }

        getTermsAndConditionsView();
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                launchApp.show();
            }else{
                launchApp.hide();
            }
        });

        // Dismisses this sheet before showing the next one under the tag
        // add_photo_dialog_fragment.
        launchApp.setOnClickListener(v1 -> {
            dismiss();
            BottomSheetNewProfileFragment.newInstance().show(getFragmentManager(), "add_photo_dialog_fragment");
        });
        return v;
    }

    void getTermsAndConditions(){
        StringRequest stringRequest = new StringRequest(url,
                response -> {
                    // Html.fromHtml with a flags argument exists from API 24 (N), so older devices
                    // fall back to the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        htmlTextView.setText(Html.fromHtml(response, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        htmlTextView.setText(Html.fromHtml(response));
                    }
                    // The checkbox appears only after the text has loaded. On error it stays as
                    // the layout set it, and a toast shows the error.
                    checkBox.setVisibility(View.VISIBLE);
                },
                error -> Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show());
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    void getTermsAndConditionsView(){
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
