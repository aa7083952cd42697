/*
 * Lists the kinds of appointment target (club, coach, course), each tied to an integer code from 1
 * to 3. getObj maps a code back to its constant and returns null for an unknown code.
 */
package com.elrinex.app.taiji.constants;

public enum AppointType {
    Club(1), Coach(2), Course(3);

    private int value;

    private AppointType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AppointType getObj(int value) {
        for (AppointType type : AppointType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
