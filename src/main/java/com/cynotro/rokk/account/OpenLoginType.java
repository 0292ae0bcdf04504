package com.cynotro.rokk.account;

/**
 * openType values sent in open-login requests. QQHelper sends OPEN_TYPE_QQ, WeixinAccount
 * OPEN_TYPE_WEIXIN and WeiboAccount OPEN_TYPE_WEIBO.
 */
public class OpenLoginType {

    public final static int OPEN_TYPE_WEIXIN = 3;

    public final static int OPEN_TYPE_WEIBO = 4;

    public final static int OPEN_TYPE_QQ = 5;

    public final static int OPEN_TYPE_OTHER = 10;
}
