/*
 * Maps user roles to integer codes (student 0, club 1, coach 2). getObj returns the matching role,
 * or null for an unknown code.
 */
package com.elrinex.app.taiji.constants;

public enum  Identity {
    Student(0), Coach(2), Club(1);

    private int value;

    private Identity(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static Identity getObj(int value) {
        for (Identity i : Identity.values()) {
            if (i.value == value) {
                return i;
            }
        }
        return null;
    }
}
