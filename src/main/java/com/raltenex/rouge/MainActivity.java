/*
 * A ViewPager fed by FragmentAdapder and mirrored by the tabs, with buttons that open the settings
 * and new-profile bottom sheets. When the device reports fingerprint hardware and at least one
 * enrolled fingerprint, the locking layout covers the screen and FingerprintHandler starts with
 * it; otherwise the layout is removed.
 */
package com.raltenex.rouge;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.raltenex.rouge.Adapters.FragmentAdapder;
import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetFragmentSettings;
import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetNewProfileFragment;
import com.raltenex.rouge.Utils.FingerprintHandler;

/**
 * The day pages, the blog and the date preview in tabs, kept behind the fingerprint lock when the
 * device has an enrolled finger.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentAdapder(getSupportFragmentManager(), this));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tabs take their titles from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.settings).setOnClickListener(v ->
                BottomSheetFragmentSettings.newInstance().show(getSupportFragmentManager(), "settings"));
        findViewById(R.id.add_profile).setOnClickListener(v ->
                BottomSheetNewProfileFragment.newInstance().show(getSupportFragmentManager(), "add_photo_dialog_fragment"));

        RelativeLayout lockingLayout = findViewById(R.id.locking_layout);
        // getSystemService can return null when the service is missing, hence the null check
        // before the hardware and enrolment tests.
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
            lockingLayout.setVisibility(View.VISIBLE);
            new FingerprintHandler(this, lockingLayout).startAuth(fingerprintManager, null);
        } else {
            // GONE rather than INVISIBLE, so the unused lock layout takes no space.
            lockingLayout.setVisibility(View.GONE);
        }
    }
}
