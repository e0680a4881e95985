/*
 * Drives the page's JavaScript bridge under Robolectric and checks the native side: scanning a QR
 * code through the scanner screen, asking for the camera permission, and toggling the title bar or
 * closing the page. Bridge calls are handed to a main-thread handler, so each test idles the main
 * looper before checking.
 */
package com.e5e.hxnspt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.e5e.widget.JsAPIbridge;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The page's bridge object "e5e" as the WebView holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    webview activity = PageTest.open(new Intent().putExtra("url", PageTest.URL));
    /**
     * Each test gets a fresh activity and the bridge object the WebView registered under the name
     * e5e.
     */
    JsAPIbridge bridge = (JsAPIbridge) shadowOf(PageTest.page(activity)).getJavascriptInterface("e5e");

    /** The scanner screen decodes the picked picture; its result goes back to the page. */
    void scan(Intent scanner, Bitmap picture) throws Exception {
        // The picture is written as a PNG in the cache dir so the scanner can read it back by file
        // URI.
        File file = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner screen starts another activity for a result; that request is answered with
        // the picture's file URI, then the scanner's own result is returned to the page activity.
        ShadowActivity capture = shadowOf(Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get());
        capture.receiveResult(capture.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        shadowOf(activity).receiveResult(scanner, capture.getResultCode(), capture.getResultIntent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedCodeReachesThePageCallback() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.qrcode("onScan");
        PageTest.idle();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        scan(scanner, blank);
        // A blank white image decodes to nothing, so no script is run.
        assertNull(shadowOf(PageTest.page(activity)).getLastEvaluatedJavascript());
        BitMatrix code = new QRCodeWriter().encode("order \"42\"", BarcodeFormat.QR_CODE, 200, 200);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Paints the encoded matrix pixel by pixel: set modules black, all others white.
                blank.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        scan(scanner, blank);
        // The text is passed as a quoted JavaScript string argument with its inner quotes escaped.
        assertEquals("onScan(\"order \\\"42\\\"\")", shadowOf(PageTest.page(activity)).getLastEvaluatedJavascript());
    }

    @Test
    public void scanWithoutCameraPermissionAsksForIt() {
        bridge.qrcode("onScan");
        PageTest.idle();
        ShadowActivity shadow = shadowOf(activity);
        // Without a granted camera permission, a permission request activity starts and the
        // scanner does not.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void closepageAndShowtitle() {
        View toolbar = activity.findViewById(R.id.toolbar);
        // 0 hides the toolbar and 1 shows it.
        bridge.showtitle(0);
        PageTest.idle();
        assertEquals(View.GONE, toolbar.getVisibility());
        bridge.showtitle(1);
        PageTest.idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        bridge.closepage();
        PageTest.idle();
        assertTrue(activity.isFinishing());
    }
}
