/*
 * Runs one fingerprint authentication and reports each outcome with a toast, hiding the locking
 * layout on success. startAuth makes a new cancellation signal and calls authenticate with this
 * object as the callback, but returns without doing so when USE_FINGERPRINT isn't granted. Error
 * and help callbacks share one message picker.
 */
package com.raltenex.rouge.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.raltenex.rouge.R;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private CancellationSignal cancellationSignal;
    private Context appContext;
    private RelativeLayout lockingLayout;
    private Class activity;
    public FingerprintHandler(Context mContext, RelativeLayout securityLayout) {
        appContext = mContext;
        lockingLayout = securityLayout;
    }
    /**
     * This constructor leaves lockingLayout null, so setLockingLayout must be called before a
     * success, since hideLockingLayout uses it.
     */
    public FingerprintHandler(Context mContext, Class activity) {
        appContext = mContext;
        this.activity = activity;
    }
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        if(ActivityCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Flags are 0, and with a null handler the callbacks arrive on the main looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        authHelper(errMsgId);
    }
    @Override
    public void onAuthenticationFailed() {
        // A finger that isn't recognized doesn't end the session: the sensor keeps listening, and
        // only a toast is shown.
        Toast.makeText(appContext, appContext.getString(R.string.authentication_failed), Toast.LENGTH_LONG).show();
    }
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        authHelper(helpMsgId);
    }
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Toast.makeText(appContext, R.string.deverrouiller, Toast.LENGTH_LONG).show();
        hideLockingLayout();
    }
    public void hideLockingLayout () {
        lockingLayout.setVisibility(View.INVISIBLE);
    }
    // Picks a message from the error or help code: the help codes below have their own hints, and
    // an error code of the same value gets the same one
    private void authHelper(int errMsgId) {
        String message;
        if (errMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL || errMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT) {
            message = appContext.getString(R.string.doigt_couvrir_capteur);
        } else {
            if (errMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW || errMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST) {
                message = appContext.getString(R.string.placez_votre_doigt_plus_longtemps);
            } else {
                // Every other code, whether error or help, falls through to this message.
                message = appContext.getString(R.string.trop_de_tentatives);
            }
        }
        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
    }
    public void setLockingLayout(RelativeLayout lockingLayout) {
        this.lockingLayout = lockingLayout;
    }
}
