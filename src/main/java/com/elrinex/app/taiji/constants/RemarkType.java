/*
 * Pairs kinds of review with integer codes and display labels, with a lookup in each direction.
 */
package com.elrinex.app.taiji.constants;

public enum RemarkType {
    Teach(1, "指导评价"), Experience(2, "体验评价");

    private String text;
    private int value;

    private RemarkType(int value, String text) {
        this.value = value;
        this.text = text;
    }

    /**
     * An unknown code returns null.
     */
    public static String text(int value) {
        for (RemarkType item : RemarkType.values()) {
            if (value == item.value) {
                return item.text;
            }
        }
        return null;
    }

    /**
     * Labels must match exactly. An unknown or null label returns -1, since the result is a
     * primitive int.
     */
    public static int valueByText(String text) {
        for (RemarkType item : RemarkType.values()) {
            if (item.text.equals(text)) {
                return item.value;
            }
        }
        return -1;
    }

}
