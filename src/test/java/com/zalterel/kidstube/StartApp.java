package com.zalterel.kidstube;

import android.app.Activity;
import android.content.Intent;

import com.zalterel.kidstube.activities.MainActivity;
import com.zalterel.kidstube.activities.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the app as a user does (SplashActivity, then each activity it starts) against the
 * stand-in server and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server: " + AppDriver.server().baseUrl());
    }

    @Test
    public void start() {
        Activity activity = AppDriver.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        print(activity);
        while (!(activity instanceof MainActivity)) {
            activity = AppDriver.follow(activity);
        }
        AppDriver.settle(3000);
        print(activity);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        AppDriver.screenText(activity).forEach(System.out::println);
    }
}
