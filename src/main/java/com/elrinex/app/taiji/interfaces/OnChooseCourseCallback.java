/*
 * Callback that receives the chosen Course object through onChoose.
 */
package com.elrinex.app.taiji.interfaces;

import com.elrinex.app.taiji.entity.Course;

public interface OnChooseCourseCallback {
    void onChoose(Course course);
}
