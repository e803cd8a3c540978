/*
 * Holds the string keys shared by the account screens: JSON field names, keys in the maps handed
 * back to script callbacks, and a key read from a Message's data Bundle. AccountModule uses
 * JK_RETCODE, ACCOUNT_BALANCE, ACCOUNT_LIST and ACCOUNT_HASMORE to build callback results, while
 * the rest serve as plain field-name constants.
 */
package com.cyvonia.ssc.android.phone.account.util;

public class AccountConsts {

    /**
     * Key of the status code in each result map AccountModule passes to a callback; its value is
     * the Handler message's what, either 0 or 2.
     */
    public static final String JK_RETCODE = "retcode";
    public static final String DATA = "data";
    public static final String ACCOUNT_NAME = "name";
    public static final String ACCOUNT_ID = "id";
    public static final String ACCOUNT_ORDERID = "orderid";
    public static final String ACCOUNT_TYPEID = "typeid";
    public static final String ACCOUNT_AMOUNT = "amount";
    public static final String ACCOUNT_AMOUNTSTR = "amountstr";
    public static final String ACCOUNT_TIME = "time";
    public static final String ACCOUNT_STATE = "state";
    public static final String ACCOUNT_TITLE = "title";
    public static final String ACCOUNT_LIMIT = "limit";
    public static final String ACCOUNT_OFFSET = "offset";
    /**
     * Serves both as the boolean key read from the bill task message's Bundle and as the key that
     * forwards that flag to the callback.
     */
    public static final String ACCOUNT_HASMORE = "hasmore";
    public static final String ACCOUNT_LIST = "list";
    public static final String ACCOUNT_MARK = "mark";
    public static final String ACCOUNT_DESCRIBE = "describe";
    public static final String ACCOUNT_BALANCE = "balance";
    public static final String ACCOUNT_FILTRATES = "filtrates";
    public static final String ACCOUNT_APPID = "appid";

    public static final String ACCOUNT_PARTNERID = "partnerid";
    public static final String ACCOUNT_PREPAYID = "prepayid";
    public static final String ACCOUNT_PACKAGE = "package";
    public static final String ACCOUNT_NONCESTR = "noncestr";
    public static final String ACCOUNT_TIMESTAMP = "timestamp";
    public static final String ACCOUNT_SIGN = "sign";
    public static final String ACCOUNT_SIGNATURE = "signature";
    public static final String ACCOUNT_PAYTYPE = "paytype";
    public static final String ACCOUNT_IP = "ip";
    public static final String ACCOUNT_REMAININGTIME = "remainingtime";
    public static final String ACCOUNT_WXBILLINFO = "wxbillinfo";
    public static final String ACCOUNT_BILLCODE = "billcode";
    public static final String ACCOUNT_FRIENDLYTIME = "friendlytime";
    public static final String ACCOUNT_IMGURL = "imgUrl";
    public static final String ACCOUNT_THIRDCODE = "thirdcode";
}
