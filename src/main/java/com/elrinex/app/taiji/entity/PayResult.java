package com.elrinex.app.taiji.entity;

/**
 * The payment SDK's result string, of the form resultStatus={9000};result={...};memo={...}.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * The text between "key={" and the "}" that ends the field, or null when the key is absent.
     */
    private static String getValue(String raw, String key) {
        if (raw == null) {
            return null;
        }
        String prefix = key + "={";
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf("}");
        }
        return end < start ? null : raw.substring(start, end);
    }

    /**
     * "9000" means paid, "8000" still being confirmed.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
