/*
 * Turns page calls into Message codes for WebViewManager.jshand, so the work runs on that
 * handler's thread rather than the JavaScript bridge thread.
 */
package com.e5e.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.e5e.Utils.WebViewManager;

/**
 * 页面的js对象"e5e": 把请求交给页面的handler (js在WebView自己的线程调用)
 */
public class JsAPIbridge {
    private WebViewManager manager;

    public JsAPIbridge(Activity activity, WebViewManager manager) {
        this.manager = manager;
    }

    private void send(int what, Object obj) {
        // Codes used: 3 scan, 8 close page, 9 title bar with an Integer, 10 media with a {ctype,
        // callback} String array.
        manager.jshand.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * 扫二维码, 结果交给页面的callback函数
     */
    @JavascriptInterface
    public void qrcode(String callback) {
        send(3, callback);
    }

    @JavascriptInterface
    public void closepage() {
        send(8, null);
    }

    /**
     * 1 显示标题栏, 其他隐藏
     */
    @JavascriptInterface
    public void showtitle(int show) {
        // The int is boxed into an Integer for Message.obj.
        send(9, show);
    }

    /**
     * 拍照或录像 (ctype 1 拍照, 2 录像, 3 都可以), 结果交给callback(isPic, filePath, fileVpic)
     */
    @JavascriptInterface
    public void mediarecorder(String ctype, String callback) {
        send(10, new String[]{ctype, callback});
    }
}
