/*
 * Opens the photo and video recorder through the page bridge, presses one of its buttons, and
 * checks what the page receives back as a javascript: URL.
 */
package com.e5e.hxnspt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.e5e.Utils.FileUtils;
import com.e5e.widget.JsAPIbridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A page opens the photo and video recorder through its bridge and gets the files back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    webview activity = PageTest.open(new Intent().putExtra("url", PageTest.URL));

    /** Opens the recorder with ctype, presses a button and returns what the page was sent. */
    String record(String ctype, String button) {
        ((JsAPIbridge) shadowOf(PageTest.page(activity)).getJavascriptInterface("e5e")).mediarecorder(ctype, "onMedia");
        // The bridge call is handled on the main looper, which then starts the recorder for a
        // result.
        PageTest.idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The ctype reaches the recorder as an intent extra.
        assertEquals(ctype, request.getStringExtra("ctype"));
        activity_media_recorder recorder = Robolectric.buildActivity(activity_media_recorder.class, request).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its visible text, for example 拍照 or 录像.
        recorder.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowActivity result = shadowOf(recorder);
        // The recorder's result goes back to the page screen, which reports it by loading a
        // javascript: URL.
        shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
        return shadowOf(PageTest.page(activity)).getLastLoadedUrl();
    }

    @Test
    public void photoReachesThePageCallback() {
        // A photo answers isPic "1", a non-empty jpg path and an empty third argument.
        Matcher answer = Pattern.compile("javascript:onMedia\\(\"1\",\"(.+\\.jpg)\",\"\"\\)").matcher(record("1", "拍照"));
        assertTrue(answer.matches());
        assertTrue(new File(answer.group(1)).length() > 0);
    }

    @Test
    public void videoAndItsFrameReachThePageCallback() {
        // A video answers "0", a file in the e5e/video folder and a jpg frame, and both files
        // exist.
        Matcher answer = Pattern.compile("javascript:onMedia\\(\"0\",\"(.+)\",\"(.+\\.jpg)\"\\)").matcher(record("2", "录像"));
        assertTrue(answer.matches());
        assertEquals(FileUtils.getExtraPath("video"), new File(answer.group(1)).getParent());
        assertTrue(new File(answer.group(1)).exists());
        assertTrue(new File(answer.group(2)).exists());
    }

    @Test
    public void backCallsNothingAndRightShowsItsToast() {
        // 返回 sends nothing back, so the last loaded URL is still the page itself.
        assertEquals(PageTest.URL, record("3", "返回"));
        record("3", "更多");
        // 更多 only shows a Right toast.
        assertEquals("Right", ShadowToast.getTextOfLatestToast());
    }
}
