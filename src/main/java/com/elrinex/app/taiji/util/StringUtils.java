package com.elrinex.app.taiji.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Text helpers of the app.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Whether the text is a whole number, e.g. "10"; null and "" are not.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The date part of a server time: "2016-05-01 10:00:00" gives "2016-05-01". Shorter text is
     * returned as it is, and null gives "".
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        return time.length() > 10 ? time.substring(0, 10) : time;
    }

    /**
     * Whether the text parses to a uri with a scheme, such as http://... or file://...
     */
    public static boolean isUri(String str) {
        return !TextUtils.isEmpty(str) && Uri.parse(str).getScheme() != null;
    }

    /**
     * Masks a login name, keeping its first and last character: "zhangsan" gives "z***n". Names of
     * one or two characters keep only the first.
     */
    public static String getAnonymousLoginName(String loginName) {
        if (TextUtils.isEmpty(loginName)) {
            return loginName;
        }
        if (loginName.length() <= 2) {
            return loginName.charAt(0) + "***";
        }
        return loginName.charAt(0) + "***" + loginName.charAt(loginName.length() - 1);
    }
}
