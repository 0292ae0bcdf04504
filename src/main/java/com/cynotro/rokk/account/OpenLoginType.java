package com.cynotro.rokk.account;

/**
 * openType values sent in open-login requests. QQHelper sends OPEN_TYPE_QQ.
 */
public class OpenLoginType {

    public final static int OPEN_TYPE_QQ = 5;

    public final static int OPEN_TYPE_OTHER = 10;
}
