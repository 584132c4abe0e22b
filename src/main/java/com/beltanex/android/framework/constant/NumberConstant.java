/*
 * Named int constants: plain values from -1 to 100, plus negative codes used as status values for
 * a page not found and for HTTP connection failures.
 */
package com.beltanex.android.framework.constant;

/**
 * 整数常量
 *
 */
public class NumberConstant {

    public static final int MINUS_ONE = -1;

    /**
     * killActivity compares indexOf results against this value to tell whether an activity is
     * tracked.
     */
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int EIGHT = 8;
    public static final int NINE = 9;
    public static final int TEN = 10;
    public static final int ELEVEN = 11;
    public static final int TWELF = 12;
    public static final int FIFTEEN = 15;
    public static final int EIGHTEEN = 18;
    public static final int TWENTY = 20;
    public static final int THRITY = 30;
    public static final int NOT_FIND_PAGER = -404;
    public static final int NUMBER_99 = 99;
    public static final int NUMBER_100 = 100;
    /**
     * Negative, so these codes cannot collide with real HTTP status codes, which are all positive.
     */
    public static final int HTTP_CONNECTION_TIMEOUT = -1001;
    public static final int HTTP_CONNECTION_SERVER_REFUSE_CODE = -1002;//服务器或者连接的URL地址拒绝链接
}
