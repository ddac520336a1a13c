/*
 * Holds fixed SDK version strings, including an underscore-separated client ID form, plus a date.
 */
package cn.lorrolor.version;

public class XNSDKVersion {

    //SDK版本号
    public static final String XNSDK_VERSION = "V3.2.6";
    //clientId
    public static final String XNSDK_VERSION_CLIENTID = "V_3_2_6";
    //时期
    public static final String XNSDK_DATE = "2020.10.27";
}
