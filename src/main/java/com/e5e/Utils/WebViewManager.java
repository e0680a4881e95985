/*
 * Configures an Android WebView for a web app and passes its browser events back to the hosting
 * Activity. The constructor applies one fixed set of settings, and the caller then installs the JS
 * bridge, chrome client and web client through separate methods before loading a URL. Page finish,
 * title and network-error events reach the Activity as Handler messages with codes 5, 6 and 7. A
 * page's file-upload request is stored as a pending callback, and an action sheet then offers
 * camera or gallery. The Activity gets those results under the request codes declared here, and a
 * cancel or failure answers the callback with null.
 */
package com.e5e.Utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.e5e.hxnspt.SlowlyProgressBar;
import com.e5e.widget.ActionSheetDialog;
import com.e5e.widget.JsAPIbridge;
import com.e5e.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class WebViewManager {
    public WebView webView;
    public WebSettings webSettings;
    /**
     * Handler owned by the Activity; the client callbacks only post integer-coded messages to it,
     * so the Activity does the UI work on the Handler's thread.
     */
    public Handler jshand;
    public SlowlyProgressBar slowlyProgressBar;
    public static final int REQUEST_SELECT_FILE = 1;
    public static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Request code for the camera intent started from the action sheet.
     */
    public static final int REQUEST_CODE_IMAGE_CAPTURE = 103;
    /**
     * Pending callback from onShowFileChooser; restoreUploadMsg answers it with null when no file
     * will be delivered.
     */
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;
    /**
     * Static, so it is shared by every instance; set by the openFileChooser variants and
     * openFileChooserCallBack.
     */
    public static ValueCallback<Uri> mUploadMessage;

    /**
     * restoreUploadMsg checks this before mUploadMsgForAndroid5 and releases only one of the two
     * per call.
     */
    public static ValueCallback uploadMessage;
    private Activity webactivityin;
    private String TAG = "WebViewManager";
    /**
     * Cleared at each page start.
     */
    public boolean isLoadError = false;

    /**
     * Last intent launched from the action sheet, kept so the result side can refer to it.
     */
    public Intent mSourceIntent;
    public static final int REQUEST_CODE_PICK_IMAGE = 102;
    /**
     * Kept as a field so requestPermissionsAndroidM can close the sheet that triggered it.
     */
    public ActionSheetDialog dialog;
    /**
     * Request code passed with the runtime permission request; the grant result arrives in the
     * Activity under it.
     */
    public static int P_CODE_PERMISSIONS = 101;


    /**
     * Order matters: disableZoom runs after enableAdaptive and sets the wide viewport back to
     * false, so a new instance has wide viewport off while overview mode stays on.
     */
    public WebViewManager(WebView sweb, Handler jshandler, SlowlyProgressBar spb, Activity webactivity) {
        webView = sweb;
        jshand = jshandler;
        webactivityin = webactivity;
        webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);


        /*不允许混合内容*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, hence the version guard; HTTP resources
            // are then blocked on HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        /**适配屏幕*/
        enableAdaptive();

        /** 禁止缩放 */
        disableZoom();

        /** 开启 JavaScript */
        enableJavaScript();
        /** 支持由JS打开新窗口 */
        enableJavaScriptOpenWindowsAutomatically();

        //开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        // Pins text scaling at 100% so the system font-size setting does not resize page text.
        webSettings.setTextZoom(100);
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //使用localStorage则必须打开
            String dir = webView.getContext().getPackageName();
            // The path comes from the package name, e.g. package com.a.b gives
            // /data/data/com.a.b/databases/.
            webSettings.setDatabasePath("/data/data/" + dir + "/databases/");
        }
        //开启Application Cache功能
        webSettings.setAppCacheEnabled(true);
        // Lets pages load file: URLs.
        webSettings.setAllowFileAccess(true);
        // Neither passwords nor form entries are stored by the WebView.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLoadsImagesAutomatically(true);
        setUserAgentString();
    }

    /**
     * 给js发送的标记字符串
     */
    public void setUserAgentString() {
        // Pages can detect the app by finding e5ewebapp in navigator.userAgent. Each call appends
        // again, so two calls leave the suffix twice.
        String userAgent = webSettings.getUserAgentString(); //获取defaultUserAgent
        webSettings.setUserAgentString(userAgent + "; e5ewebapp"); //设置userAgent
    }


    /**
     * 连接jsapi
     */
    public void setJavascriptInterface() {
        // 供js 调用的方法，这时打开js注释中的android请求
        webView.addJavascriptInterface(new JsAPIbridge(webactivityin, this), "e5e");
        // Runs after the app's own bridge is added, and drops only the interfaces the system
        // itself injects on older versions.
        removeJavascriptInterfaces(webView);
    }

    /**
     * 链接url
     */
    public void setloadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 安全性
     *
     * @param webView
     */
    private static final void removeJavascriptInterfaces(WebView webView) {
        // Any Throwable is caught, so a failed removal only prints a stack trace and never stops
        // setup.
        try {
            // Removal happens only on API 11 through 16; from 17 on, and below 11, the method
            // returns at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return;
            }
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * 启用自适应
     */
    public WebViewManager enableAdaptive() {
        // Wide viewport plus overview mode lays the page out at its declared width and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        return this;
    }

    /**
     * 禁用自适应
     */
    public WebViewManager disableAdaptive() {
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);

        return this;
    }

    /**
     * 启用缩放
     */
    public WebViewManager enableZoom() {
        // Also turns wide viewport on, which disableZoom turns off.
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);


        return this;
    }

    /**
     * 禁用缩放
     */
    public WebViewManager disableZoom() {
        webSettings.setSupportZoom(false);
        // Also turns wide viewport off, cancelling that part of enableAdaptive when called after
        // it.
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);

        return this;
    }

    /**
     * 启用 JavaScript
     */
    public WebViewManager enableJavaScript() {
        webSettings.setJavaScriptEnabled(true);
        return this;
    }

    /**
     * 禁用 JavaScript
     */
    public WebViewManager disableJavaScript() {
        webSettings.setJavaScriptEnabled(false);
        return this;
    }

    /**
     * 支持由JS打开新窗口
     */
    public WebViewManager enableJavaScriptOpenWindowsAutomatically() {
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        return this;
    }

    /**
     * 禁止由JS打开新窗口
     */
    public WebViewManager disableJavaScriptOpenWindowsAutomatically() {
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        return this;
    }

    /**
     * 进度条设置
     */
    public void WebChromeClient() {

        // Must be called by the owner after construction; each call replaces the previous chrome
        // client.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

            }


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Each console message is logged at error level as [LEVEL] text(source:line).
                Log.e("console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "("
                        + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                return super.onConsoleMessage(consoleMessage);
            }

            /**
             * 设置WebView的标题
             *
             * @param view
             * @param title
             */
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                Log.e("sssa", title);
                // Matching on the title runs only below API 23. A title containing 404, 500, Error
                // or 无法打开 sends code 5, the same code onReceivedError sends for network failures.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("无法打开")) {
                        Message msg = jshand.obtainMessage();
                        msg.what = 5;
                        jshand.sendMessage(msg);
                    }
                }

                // Whatever the title, code 7 with the title as obj follows two seconds later;
                // title is final so the Runnable can capture it.
                jshand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = jshand.obtainMessage();
                        msg.what = 7;
                        msg.obj = title;
                        jshand.sendMessage(msg);
                    }
                }, 2000);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog does not block; the alert result is cancelled right after show, so
                // the page's alert() returns before the user taps, and the OK listener does
                // nothing itself.
                new MyAlertDialog(webactivityin).builder()
                        .setTitle("系统提示")
                        .setMsg(message)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                result.cancel(); //这里一定要取消掉,不然流程会被阻塞
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Returning true makes the page's confirm() wait until one of the two buttons
                // calls confirm or cancel on the result.
                new MyAlertDialog(webactivityin).builder()
                        .setTitle("系统提示")
                        .setMsg(message)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.confirm();
                            }
                        }).setNegativeButton("取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.cancel();
                            }
                        }).show();
                return true;
            }

            // WebView versions before API 21 find the openFileChooser overloads by signature
            // rather than by override. Each stores the callback in mUploadMessage and opens an
            // image-only chooser whose result arrives under FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                webactivityin.startActivityForResult(Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // The default from super is discarded. The handler's true return tells WebView the
                // callback will be answered later.
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                return openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                webactivityin.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                webactivityin.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        });
    }

    /**
     * Always returns true, which commits to calling filePathCallback once, either with the picked
     * files or with null through restoreUploadMsg.
     */
    public boolean openFileChooserCallBackAndroid5(WebView webView,
                                                   ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadMsgForAndroid5 = filePathCallback;
        showOptions();
        return true;
    }

    /**
     * Legacy entry point that goes through the same camera or gallery sheet instead of opening a
     * chooser directly.
     */
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        showOptions();
    }

    /**
     * 重置webView回调
     */
    private void restoreUploadMsg() {
        // Answering with null ends the pending upload, so the page's file input can open a chooser
        // again.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }


    private void requestPermissionsAndroidM() {
        // The sheet closes on every version; only on API 23 and up are storage and camera
        // requested together under P_CODE_PERMISSIONS.
        dialog.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //申请 相机 存储 权限
            List<String> listPermission = new ArrayList<>();
            listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermission.add(Manifest.permission.CAMERA);
            PermissionUtil.requestPermissions(webactivityin, P_CODE_PERMISSIONS, listPermission);
        }
    }

    public void showOptions() {
        // Builds a new sheet on each call and replaces dialog. Touching outside does not cancel,
        // so the user picks an item or the cancel entry, which releases the callback with null.
        dialog = new ActionSheetDialog(webactivityin)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setcancelclick(new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        restoreUploadMsg();
                    }
                })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                //android6.0
                                if (PermissionUtil.isOverMarshmallow()) {
                                    // Write storage is checked before camera. Either missing shows
                                    // a hint, releases the callback and requests permissions, so
                                    // after granting the user has to tap the page's file input
                                    // again.
                                    if (!PermissionUtil.isPermissionValid(webactivityin, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        Toast.makeText(webactivityin, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                                        restoreUploadMsg();
                                        requestPermissionsAndroidM();
                                        return;
                                    }
                                    if (!PermissionUtil.isPermissionValid(webactivityin, Manifest.permission.CAMERA)) {
                                        Toast.makeText(webactivityin, "请去\"设置\"中开启本应用的相机权限", Toast.LENGTH_SHORT).show();
                                        restoreUploadMsg();
                                        requestPermissionsAndroidM();
                                        return;
                                    }
                                }
                                // If building or starting the capture intent throws, the exception
                                // text is shown and the callback is released so the page is not
                                // left waiting.
                                try {
                                    mSourceIntent = ImageUtil.takeBigPicture(webactivityin);
                                    webactivityin.startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(webactivityin, e.toString(), Toast.LENGTH_SHORT).show();
                                    restoreUploadMsg();
                                }
                            }
                        })
                .addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (PermissionUtil.isOverMarshmallow()) {
                                    // Picking from the gallery needs only read access to storage.
                                    if (!PermissionUtil.isPermissionValid(webactivityin, Manifest.permission
                                            .READ_EXTERNAL_STORAGE)) {
                                        Toast.makeText(webactivityin, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                                        restoreUploadMsg();
                                        requestPermissionsAndroidM();
                                        return;
                                    }
                                }
                                try {
                                    mSourceIntent = ImageUtil.choosePicture();
                                    webactivityin.startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure here shows the same permission hint, whatever
                                    // the actual exception.
                                    Toast.makeText(webactivityin, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                                    restoreUploadMsg();
                                }
                            }
                        }).show();

    }

    /**
     * 加载监听
     */
    public void WebViewClient() {
        // Must be called by the owner after construction; each call replaces the previous web
        // client.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "当前url" + url);
                //注意这句代码
                //打开新的页面 依然使用当前的webview
                if (url.startsWith("tel:") || url.startsWith("sms:")) {
                    // sms: opens a compose screen (ACTION_SENDTO) and tel: opens the dialer with
                    // the number filled in (ACTION_DIAL). Every other URL is reloaded in this same
                    // view, and true is always returned, e.g. "tel:123" goes to the dialer while
                    // an https link stays in the app.
                    final Intent intent = new Intent(url.startsWith("sms:") ? Intent.ACTION_SENDTO : Intent.ACTION_DIAL, Uri.parse(url));
                    webactivityin.startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            //网页开始加载时调用
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isLoadError = false;
            }


            //网页加载结束时调用
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Code 6 is sent after every page finish.
                Message msg = jshand.obtainMessage();
                msg.what = 6;
                jshand.sendMessage(msg);


            }


            /**
             * 网页加载失败调用
             * @param errorCode
             * @param description 描述信息
             * @param failingUrl
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Only connect failure, host lookup failure and timeout map to code 5; any other
                // error code sends nothing.
                switch (errorCode) {
                    //断网或者网络连接超时
                    case WebViewClient.ERROR_CONNECT:
                        Message msgs = jshand.obtainMessage();
                        msgs.what = 5;
                        jshand.sendMessage(msgs);
                        break;
                    //主机地址无法解析
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        Message msgss = jshand.obtainMessage();
                        msgss.what = 5;
                        jshand.sendMessage(msgss);
                        break;

                    //连接超时
                    case WebViewClient.ERROR_TIMEOUT:
                        Message msgsss = jshand.obtainMessage();
                        msgsss.what = 5;
                        jshand.sendMessage(msgsss);
                        break;
                }


            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures pass, so a failing image or script does not raise code
                // 5. The fields are unpacked into the older overload so both paths share one
                // mapping.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

        });

    }

    /**
     * Returns false at the start of history, so the caller can fall back to its own back-key
     * handling.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

}
