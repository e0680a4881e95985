/*
 * Shows a web page in a WebView under a toolbar and links the page to native actions through a
 * Handler. initwebview gives the Handler to WebViewManager, and the messages it receives start a
 * QR scan, show or hide the error layout, set the title, close the page, toggle the toolbar or
 * open activity_media_recorder. Answers from those screens come back in onActivityResult, which
 * calls the JavaScript callback name saved when the message arrived, or passes chosen files to the
 * pending upload callbacks held in webviewset. initView must run before initwebview, because the
 * manager is built around the WebView it finds.
 */
package com.e5e.hxnspt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e5e.Utils.QRcodeUtil;
import com.e5e.Utils.WebViewManager;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import org.json.JSONObject;

public class webview extends AppCompatActivity {

    private WebView webView;
    private WebViewManager webviewset;
    private LinearLayout layoutEmpty;
    private TextView tv_empty;
    private SlowlyProgressBar slowlyProgressBar;
    private String WEB_VIEW_URL;
    private String TAG = "webview";
    private Toolbar toolbar;
    private String JS_qrcodecallbak;
    /**
     * These constants are used as Handler message codes, and 4 and 10 also serve as activity
     * request codes.
     */
    private int REQUEST_CODE_SCAN_START = 3;
    private int REQUEST_CODE_SCAN = 4;
    private int REQUEST_CODE_ERROR = 5;
    private int REQUEST_CODE_ERRORSHOW = 6;
    private int REQUEST_CODE_SETTITLE = 7;
    private int REQUEST_CODE_RECORD = 10;
    private String JS_recordcallbak;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == REQUEST_CODE_SCAN_START) {
                // The callback name is kept in a field because the scan answer only arrives later
                // in onActivityResult.
                JS_qrcodecallbak = (String) msg.obj;
                startQRcode();
            }else if(msg.what == REQUEST_CODE_ERROR){
                showErrorPage();
            }else if(msg.what == REQUEST_CODE_ERRORSHOW){
                // Relies on isLoadError, which showErrorPage sets, to decide which of the two
                // views stays visible.
                if(webviewset.isLoadError) {
                    layoutEmpty.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    layoutEmpty.setVisibility(View.GONE);
                }
            }else if(msg.what == REQUEST_CODE_SETTITLE){
                String title = (String) msg.obj;
                // The title arrives as the message object.
                toolbar.setTitle(title);
            }else if (msg.what == 8) {
                // 关闭页面
                webview.this.finish();
            }else if (msg.what == 9) {
                // 显示或隐藏标题栏
                if((int)msg.obj == 1) {
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.GONE);
                }
            }else if (msg.what == REQUEST_CODE_RECORD) {
                // 拍照或录像, obj = {ctype, 回调}
                String[] args = (String[]) msg.obj;
                // The same code, 10, names both this message and the activity request, so
                // onActivityResult matches on it to call the saved callback.
                JS_recordcallbak = args[1];
                Intent intent = new Intent(webview.this, activity_media_recorder.class);
                intent.putExtra("ctype", args[0]);
                startActivityForResult(intent, REQUEST_CODE_RECORD);
            }
        }

    };
    /**
     * Read from the "istitle" extra with default 1; any value below 1 hides the toolbar at
     * startup.
     */
    private int istitle = 1;




    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                Log.e("resultCode",String.valueOf(content));
                // JSONObject.quote wraps and escapes the scanned text, so callback "onScan" with
                // content abc"d gives the script onScan("abc\"d").
                if(!"".equals(JS_qrcodecallbak)) {
                    String script = JS_qrcodecallbak+"("+JSONObject.quote(content)+")";
                    Log.e(TAG,script);
                    webviewset.webView.evaluateJavascript(script, null);
                }

            }
        }
        if (requestCode == REQUEST_CODE_RECORD && resultCode == RESULT_OK && data != null) {
            // The three extras are passed in a fixed order; for a photo at /a.jpg and callback cb
            // this loads javascript:cb("1","/a.jpg",""), since extra() turns the missing fileVpic
            // into "".
            webviewset.webView.loadUrl("javascript:" + JS_recordcallbak + "(\"" + extra(data, "isPic")
                    + "\",\"" + extra(data, "filePath") + "\",\"" + extra(data, "fileVpic") + "\")");
        }
        // For a camera capture the Uri comes from the EXTRA_OUTPUT stored in mSourceIntent rather
        // than from data; a result that is not OK sends null, and clearing the callback afterwards
        // lets the page open another chooser.
        if (requestCode == WebViewManager.REQUEST_CODE_PICK_IMAGE || requestCode == WebViewManager.REQUEST_CODE_IMAGE_CAPTURE) {
            if (null == webviewset.mUploadMsgForAndroid5)
                return;
            Uri result = resultCode != RESULT_OK ? null : requestCode == WebViewManager.REQUEST_CODE_IMAGE_CAPTURE
                    ? webviewset.mSourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : data == null ? null : data.getData();
            webviewset.mUploadMsgForAndroid5.onReceiveValue(result == null ? null : new Uri[]{result});
            webviewset.mUploadMsgForAndroid5 = null;
        }
        // On Lollipop and later the chooser answer is parsed into a Uri array, while older
        // versions hand over a single Uri; a missing callback returns from the whole method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == WebViewManager.REQUEST_SELECT_FILE) {
                if (null == webviewset.uploadMessage)
                    return;
                webviewset.uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                webviewset.uploadMessage = null;
            }
        } else {
            if (requestCode == WebViewManager.FILECHOOSER_RESULTCODE) {
                if (null == webviewset.mUploadMessage)
                    return;
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                webviewset.mUploadMessage.onReceiveValue(result);
                webviewset.mUploadMessage = null;

            }
        }
    }


    /**
     * Returns "" for a missing extra so the JavaScript call always gets three string arguments.
     */
    private static String extra(Intent data, String name) {
        String value = data.getStringExtra(name);
        return value == null ? "" : value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        WEB_VIEW_URL = intent.getStringExtra("url");
        istitle = intent.getIntExtra("istitle",1);
        String openway = intent.getStringExtra("openway");
        // With openway "main" the URL is handed to MainActivity and this activity finishes, but
        // finish() does not stop onCreate, so the setup below still runs.
        if( openway != null && openway.equals("main")){
            MainActivity.mainActivity.gourl(WEB_VIEW_URL);
            this.finish();
        }
        Log.e("ta", WEB_VIEW_URL);
        initView();
        initwebview();
        // The page is locked to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webviewset.setloadUrl(WEB_VIEW_URL);
        if(istitle < 1) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView had history to go back to; otherwise the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webviewset.goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button steps back through page history and closes the activity
                // only when there is none.
                if (!webviewset.goBack()) {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 初始化自定义view,同时设置事件监听器
    private void initView() {
        layoutEmpty = findViewById(R.id.layout_empty);
        tv_empty = findViewById(R.id.tv_empty);
        webView = findViewById(R.id.webViewid);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // 空白也刷新
        layoutEmpty.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The page body is blanked before reload so old content is not shown while the
                // page loads again.
                webviewset.webView.loadUrl("javascript:document.body.innerHTML=\"" + " " + "\"");
                webviewset.webView.reload();
            }
        });

    }

    private void initwebview(){
        // Passing the Handler lets the manager post the message codes handled above.
        webviewset = new WebViewManager(webView,handler,null,this);
        webviewset.setJavascriptInterface();
        webviewset.WebChromeClient();
        webviewset.WebViewClient();
    }

    private void showErrorPage() {
        layoutEmpty.setVisibility(View.VISIBLE);
        webviewset.webView.setVisibility(View.GONE);
        tv_empty.setText("没有找到数据！\n1，请检查网络\n2，数据服务器错误。\n3，点击重新加载。");
        // Setting isLoadError keeps the error layout in place when a later REQUEST_CODE_ERRORSHOW
        // message arrives.
        webviewset.isLoadError = true;
    }

    public void startQRcode(){
        QRcodeUtil QRobj = new QRcodeUtil();
        // The scanner opens only if QRcode(this) leaves Permissionstate true; otherwise nothing
        // starts and the saved callback name stays in place.
        QRobj.QRcode(this);
        if(QRobj.Permissionstate == true) {
            Intent intent = new Intent(this, CaptureActivity.class);
            ZxingConfig config = new ZxingConfig();
            config.setPlayBeep(true);
            config.setShake(true);
            config.setDecodeBarCode(true);//是否扫描条形码
            config.setFullScreenScan(true);//是否全屏扫描
            intent.putExtra("zxingConfig", config);
            // The scan comes back under REQUEST_CODE_SCAN, and its text is read from the
            // "codedContent" extra.
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }
}
