/*
 * With no active network, launching SplashActivity shows an alert asking for WiFi, and its neutral
 * button starts the WiFi settings screen.
 */
package com.zalterel.kidstube.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.zalterel.kidstube.AppDriver;
import com.zalterel.kidstube.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTest {
    @Test
    public void offlineLaunchAsksForWifiAndOkOpensWifiSettings() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network info to null makes the device look offline, so this has to
        // come before the activity starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SplashActivity splash = AppDriver.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Turn WiFi ON and Retry", shadowOf(dialog).getMessage().toString());
        // The neutral button is the OK in this dialog; idle runs what its click posts before the
        // started intent is read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
    }
}
