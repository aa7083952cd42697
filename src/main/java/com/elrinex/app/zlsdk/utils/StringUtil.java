/*
 * Static helpers for text: a check for web addresses, money and date formatting, and turning a
 * content or file uri into a file path through the content resolver.
 */
package com.elrinex.app.zlsdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Whether the text is an http or https address.
     */
    public static boolean isRealUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Money with two decimals, e.g. 18 gives "18.00".
     */
    public static String formatAmount(double amount) {
        // No grouping, and the decimal separator follows the default locale: 1234.5 gives
        // "1234.50".
        return new DecimalFormat("0.00").format(amount);
    }

    public static String formatAmount(Double amount) {
        // Null formats as "0.00".
        return formatAmount(amount == null ? 0 : amount);
    }

    public static String formatDate(long millis, String pattern) {
        // Locale.CHINA sets month and day names; the time zone is the device default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * The file path behind a file or media content uri.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Content uris are asked for the DATA column. When the cursor is null or empty, or the
        // scheme is not content, the uri's own path is returned, which for a content uri is not a
        // file path.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }
}
