/*
 * Holds shared fixed values: appointment and VIP prices, a zero price string and the Weixin app
 * id.
 */
package com.elrinex.app.taiji.constants;

public class Constants {
    public static final int APPOINT_PRICE = 18;
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    public static final String ORIGINAL_PRICE = "0.00";
    public static final int VIP_PRICE_HALF_YEAR = 300;
    public static final double VIP_PRICE_YEAR = 500.0;
}
