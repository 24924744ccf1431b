/*
 * Shared constants: the factor that turns kilometres into miles, which DupMainActivity applies to
 * run distances, and four app package-name strings.
 */
package com.lanratra.ibraceletplus.keepfit;

public class CommonAttributes {

    /** Miles in one kilometre. */
    public static final double KM2MILE = 0.621371;

    public static final String NOTIFICATION_PACKAGE_WECHAT = "com.tencent.mm";
    public static final String NOTIFICATION_PACKAGE_MOBILEQQ = "com.tencent.mobileqq";
    public static final String NOTIFICATION_PACKAGE_LINE = "jp.naver.line.android";
    public static final String NOTIFICATION_PACKAGE_WHATSAPP = "com.whatsapp";
}
