/*
 * String keys and codes: keys for a web view's URL, title and client type, tag and type keys,
 * digit strings, HTTP failure codes, and the WebViewClientType values.
 */
package com.beltanex.android.framework.constant;

/**
 * 字符串常量
 *
 */
public class StringConstant {

    public static final String LOAD_WEBVIEW_CLIENT_HTTPURL = "httpUrl";
    public static final String LOAD_WEBVIEW_CLIENT_TITLE = "titleName";
    public static final String LOAD_WEBVIEW_CLIENT_TYPE = "clientType";

    public static final String TAGS_TYPE = "tags_type";
    public static final String ZERO = "0";
    public static final String ONE = "1";
    public static final String TWO = "2";
    public static final String THREE = "3";


    /**
     * These are text codes; NumberConstant has numeric codes with similar names.
     */
    public static final String HTTP_CONNECTION_TIMEOUT_CODE = "http_connection_timeout";
    public static final String HTTP_CONNECTION_SERVER_REFUSE_CODE = "http_connection_server_refuse";

    public static final String NEW_TYPE = "new_type";

    /**
     * webview加载时，使用的客户端;
     */
    public interface WebViewClientType {
        String DEFAULT_CLIENT = "default";//默认
        String CHROM_CLIENT = "chrom";
    }

}
