/*
 * Launches MainActivity under Robolectric and prints its toolbar title and the URL last loaded
 * into its WebView; it asserts nothing.
 */
package com.e5e.hxnspt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what it shows:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks still queued on the main looper after setup, so the reads below see their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        WebView page = activity.findViewById(R.id.webViewid);
        System.out.println("toolbar title: " + toolbar.getTitle());
        System.out.println("loaded URL: " + shadowOf(page).getLastLoadedUrl());
    }
}
