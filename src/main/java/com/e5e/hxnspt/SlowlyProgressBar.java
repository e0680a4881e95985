package com.e5e.hxnspt;

/**
 * 页面加载进度条 (WebViewManager and webview hold it only as a type)
 */
public class SlowlyProgressBar {
}
