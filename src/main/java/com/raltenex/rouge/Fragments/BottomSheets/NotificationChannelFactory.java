/*
 * Wraps the NotificationChannel constructor in a static method; NotificationChannel exists only
 * from API 26, so callers must guard older devices.
 */
package com.raltenex.rouge.Fragments.BottomSheets;

import android.app.NotificationChannel;

/**
 * Helper that creates NotificationChannel instances
 */
public final class NotificationChannelFactory {

    public static NotificationChannel create(String channelId,
                                             CharSequence channelName,
                                             int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

}
