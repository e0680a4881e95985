/*
 * Robolectric tests for the webview screen: how it opens its url and title bar, routes links,
 * shows an error page, mirrors the page title, turns JavaScript dialogs into app dialogs and
 * handles back. The static helpers open a screen, find its WebView and drain the main looper;
 * BridgeTest, PushTest and RecorderTest reuse them.
 */
package com.e5e.hxnspt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * Page address passed as the url extra throughout the tests.
     */
    static final String URL = "http://service.example/page";

    static webview open(Intent intent) {
        // Sets the target class on the given intent, then runs the activity through create, start
        // and resume.
        return Robolectric.buildActivity(webview.class, intent.setClass(RuntimeEnvironment.getApplication(), webview.class))
                .setup().get();
    }

    static WebView page(webview activity) {
        return activity.findViewById(R.id.webViewid);
    }

    static void idle() {
        // Runs every task queued on the main looper, such as handler messages posted by the
        // bridge.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainActivityOpensTheWebApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no url extra, MainActivity loads Conf.url, titles the toolbar hxnspt and never
        // allows mixed content.
        assertEquals(Conf.url, shadowOf(page(main)).getLastLoadedUrl());
        assertEquals("hxnspt", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page(main).getSettings().getMixedContentMode());
    }

    @Test
    public void pageOpensItsUrlAndHidesTheTitleBar() {
        webview activity = open(new Intent().putExtra("url", URL).putExtra("istitle", 0));
        // istitle 0 hides the toolbar.
        assertEquals(URL, shadowOf(page(activity)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void openwayMainLoadsTheUrlInMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webview activity = open(new Intent().putExtra("url", URL).putExtra("openway", "main"));
        // openway main loads the url in the existing MainActivity and finishes the new screen.
        assertEquals(URL, shadowOf(page(main)).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void telDialsSmsWritesOtherLinksLoadInPlace() {
        webview activity = open(new Intent().putExtra("url", URL));
        WebView view = page(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (String link : new String[]{"tel:10086", "sms:10086"}) {
            // tel: links start ACTION_DIAL and sms: links ACTION_SENDTO, each with the link as
            // data, and both are reported as handled.
            assertTrue(client.shouldOverrideUrlLoading(view, link));
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(link.startsWith("sms:") ? Intent.ACTION_SENDTO : Intent.ACTION_DIAL, dial.getAction());
            assertEquals(Uri.parse(link), dial.getData());
        }
        // An ordinary http link loads in the same WebView and starts no activity.
        client.shouldOverrideUrlLoading(view, "http://service.example/next");
        assertEquals("http://service.example/next", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadErrorsShowTheErrorPageThatReloads() {
        webview activity = open(new Intent().putExtra("url", URL));
        WebView view = page(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        View empty = activity.findViewById(R.id.layout_empty);
        // The legacy error callback with ERROR_UNKNOWN does not show the error layout.
        client.onReceivedError(view, WebViewClient.ERROR_UNKNOWN, "", URL);
        idle();
        assertEquals(View.GONE, empty.getVisibility());
        // An error for a subframe request leaves the page visible.
        client.onReceivedError(view, request(false), error(WebViewClient.ERROR_HOST_LOOKUP));
        client.onPageFinished(view, URL);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        for (int error : new int[]{WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_TIMEOUT}) {
            // Each round begins with a clean load, showing that a new page start clears the
            // previous error state.
            client.onPageStarted(view, URL, null);
            client.onPageFinished(view, URL);
            idle();
            assertEquals(View.VISIBLE, view.getVisibility());
            // A main-frame connect, host-lookup or timeout error swaps in the error layout with a
            // non-empty message once the page finishes.
            client.onReceivedError(view, request(true), error(error));
            client.onPageFinished(view, URL);
            idle();
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(View.GONE, view.getVisibility());
            assertFalse(((TextView) activity.findViewById(R.id.tv_empty)).getText().toString().isEmpty());
        }
        // Tapping the error layout reloads the WebView exactly once.
        empty.performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    static WebResourceRequest request(boolean mainFrame) {
        // Dynamic proxy: isForMainFrame answers the given flag, and other calls such as getUrl
        // answer the page URL.
        return (WebResourceRequest) Proxy.newProxyInstance(PageTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(URL));
    }

    static WebResourceError error(int code) {
        // Error with a fixed code and an empty description.
        return new WebResourceError() {
            public int getErrorCode() {
                return code;
            }

            public CharSequence getDescription() {
                return "";
            }
        };
    }

    @Test
    public void pageTitleReachesTheToolbarAfterTwoSeconds() {
        webview activity = open(new Intent().putExtra("url", URL));
        shadowOf(page(activity)).getWebChromeClient().onReceivedTitle(page(activity), "订单");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        idle();
        // The title is not applied right away; only after two seconds of looper time does the
        // toolbar show it.
        assertFalse("订单".contentEquals(toolbar.getTitle()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("订单", toolbar.getTitle());
    }

    @Test
    public void alertAndConfirmBecomeAppDialogs() {
        webview activity = open(new Intent().putExtra("url", URL));
        WebChromeClient chrome = shadowOf(page(activity)).getWebChromeClient();
        JsResult alert = new JsResult(r -> { });
        // onJsAlert returns true and shows an app AlertDialog with the message and a 确定 button
        // that closes it.
        assertTrue(chrome.onJsAlert(page(activity), URL, "已保存", alert));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已保存", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            JsResult confirm = new JsResult(r -> { });
            chrome.onJsConfirm(page(activity), URL, "删除吗?", confirm);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
            // Positive confirms the JsResult, negative cancels it, and getResult reports which one
            // happened.
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, confirm.getResult());
        }
    }

    @Test
    public void backGoesBackInTheWebHistoryElseCloses() {
        webview activity = open(new Intent().putExtra("url", URL));
        ShadowWebView view = shadowOf(page(activity));
        view.setCanGoBack(true);
        // With history, both the back key and the toolbar home item call goBack, giving two calls,
        // and the screen does not finish.
        pressBack(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(2, view.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        view.setCanGoBack(false);
        // Without history the home item finishes the screen, and a fresh screen finishes on back.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        webview other = open(new Intent().putExtra("url", URL));
        pressBack(other);
        assertTrue(other.isFinishing());
    }

    static void pressBack(webview activity) {
        // Sends a full press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
