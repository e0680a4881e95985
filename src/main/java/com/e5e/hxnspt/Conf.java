/*
 * Holds fixed settings for the app: its id and API key, the addresses for the API, source calls
 * and WeChat pay callbacks, and the socket host with its port, which is kept as text rather than a
 * number.
 */
package com.e5e.hxnspt;

public class Conf {
    /**
      *app的id
     */
    public static final String  e5eappid="0";
    /**
     * app 的apikey
     */
    public static final String appApikey="";
    /**
     * app的接口地址
     */
    public static final String	 appApiurl="http://service.example/index.php";
    /**
     * socket 地址
     */
    public static final String 	 sockurl="socket.example";
    /**
     * 通信端口
     */
    public static final String 	 port="9120";
    /**
     * 源码 接口调用地址
     */
    public static final String 	url="http://service.example/index.php";
    /**
     * 微信支付回调地址
     */
    public static final String 	wxpaybakurl="http://service.example/index.php";

}
