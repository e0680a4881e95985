/*
 * Drives a page's file request in the webview activity under Robolectric. choose opens the
 * activity through PageTest, calls the WebView's chrome client with a callback that records into
 * answers, and clicks one item of the sheet dialog. Each test then plays the album's or camera's
 * result back with receiveResult and checks what reached the callback: the picked or captured Uri,
 * or null on a cancel or a missing permission. Permissions are granted before the activity opens,
 * so each test fixes the state the flow finds.
 */
package com.e5e.hxnspt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page's input type=file: the action sheet, the camera or the album, and the result to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Every Uri array handed to the page's callback, in call order; a test that calls choose twice
     * reads indexes 0 and 1.
     */
    final List<Uri[]> answers = new ArrayList<>();
    /**
     * Replaced by each call of choose.
     */
    webview activity;

    /** The page asks for a file and the user picks an item of the sheet. */
    ShadowActivity choose(String item, String... granted) {
        // Granted before the activity opens; the list may be empty, as for the cancel item.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        activity = PageTest.open(new Intent().putExtra("url", PageTest.URL));
        // A method reference to answers.add, so every value the activity returns to the page is
        // recorded, null included.
        ValueCallback<Uri[]> callback = answers::add;
        // Calls the chrome client as the WebView would for an input type=file; the chooser
        // parameters are passed as null.
        shadowOf(PageTest.page(activity)).getWebChromeClient().onShowFileChooser(PageTest.page(activity), callback, null);
        ArrayList<View> found = new ArrayList<>();
        // Finds the sheet's item by its visible text in the latest dialog's window; found.get(0)
        // throws if no view carries that text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        PageTest.idle();
        return shadowOf(activity);
    }

    @Test
    public void albumPictureReachesThePage() {
        ShadowActivity shadow = choose("从手机相册选择", Manifest.permission.READ_EXTERNAL_STORAGE);
        // Picking an item is expected to dismiss the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers the result to the activity's onActivityResult under the request
        // code the picker was started with.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
    }

    @Test
    public void cameraPictureReachesThePage() {
        ShadowActivity shadow = choose("拍照", Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // A camera given EXTRA_OUTPUT returns no data, so null here; the page must get the output
        // Uri prepared before the launch.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, answers.get(0));
    }

    @Test
    public void cancellingTheSheetOrThePickerGivesThePageNull() {
        // Cancelling the sheet itself still answers the page, exactly once, with null.
        choose("取消");
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        // A second choose opens a new activity, but answers keeps the first value, so the picker's
        // cancel lands at index 1.
        ShadowActivity shadow = choose("从手机相册选择", Manifest.permission.READ_EXTERNAL_STORAGE);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void deniedPermissionGivesNullAndAsksForIt() {
        // Only storage write is granted, so the camera item is refused and the page gets null at
        // once.
        ShadowActivity shadow = choose("拍照", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(answers.get(0));
        assertEquals("请去\"设置\"中开启本应用的相机权限", ShadowToast.getTextOfLatestToast());
        // The activity then requests READ_EXTERNAL_STORAGE and CAMERA, in that order, leaving out
        // the WRITE_EXTERNAL_STORAGE already granted.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
    }
}
