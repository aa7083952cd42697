package com.elrinex.app.zlsdk.constants;

/**
 * Kinds of uploaded media: the default file extension and the server's file type code.
 */
public enum MediaType {
    Image("jpg", 1), Video("mp4", 2), Audio("amr", 3);

    private final String value;
    private final int type;

    MediaType(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
