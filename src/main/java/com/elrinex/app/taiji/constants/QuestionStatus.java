/*
 * Defines the question states with codes 0 to 2, each carrying one label for students and one for
 * coaches.
 */
package com.elrinex.app.taiji.constants;

public enum QuestionStatus {
    Pending(0, "待处理", "申请中"), Teaching(1, "教学中", "教学中"), Finished(2, "已结束", "已结束");

    private String textForStudent;
    private String textForCoach;
    private int value;

    private QuestionStatus(int value, String textForStudent, String textForCoach) {
        this.value = value;
        this.textForStudent = textForStudent;
        this.textForCoach = textForCoach;
    }

    /**
     * Any identity other than Student, null included, gets the coach label, and an unknown code
     * returns null. Only Pending has two different labels.
     */
    public static String text(int value, Identity i) {
        for (QuestionStatus item : QuestionStatus.values()) {
            if (value == item.value) {
                return i == Identity.Student ? item.textForStudent : item.textForCoach;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
