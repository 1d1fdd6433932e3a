package com.zalterel.kidstube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterel.kidstube.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Plays the platform's part for the tests and the start command: starts the stand-in server once
 * and points the app at it (the kidstube.server setting, read when Constant loads, so this runs
 * before the first activity), starts activities as Android would, lets the main looper and the
 * background work run, and reads what a screen shows.
 */
public final class AppDriver {
    private static StandInServer server;

    private AppDriver() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("kidstube.server", server.baseUrl());
        }
        return server;
    }

    /** Starts an activity as the platform does: created, started, resumed and visible. */
    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Waits until the activity starts another one, then starts that one as the platform would.
     */
    public static Activity follow(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 60000);
        try {
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return start(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and its clock) while background work goes on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle();
    }

    /**
     * Waits until the AsyncTasks started so far have run (they run one after another) and their
     * results have reached the main looper: for work that shows nothing when it is done.
     */
    public static void awaitAsyncTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get, 60000);
    }

    /** Holds back the AsyncTasks started from now on (they run one after another) until the latch is counted down. */
    public static CountDownLatch holdAsyncTasks() {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    /** Lets the main looper run what is due within the next 50 ms of its clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits a little while for background work that nothing can be seen waiting for. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /** The text of every visible TextView on the activity's screen, and of the dialog in front. */
    public static List<String> screenText(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return lines;
    }

    /** The text of every visible TextView in a view (a list row, say). */
    public static List<String> viewText(View view) {
        List<String> lines = new ArrayList<>();
        collect(view, lines);
        return lines;
    }

    /** The text of a list's row, scrolled into view first; empty while the row is not there yet. */
    public static List<String> rowText(RecyclerView list, int position) {
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() <= position) {
            return new ArrayList<>();
        }
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? new ArrayList<>() : viewText(row.itemView);
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
