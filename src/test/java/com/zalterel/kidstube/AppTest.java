package com.zalterel.kidstube;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the stand-in server runs before the app's Application (Constant) is made, so
 * the app's URLs point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }
}
