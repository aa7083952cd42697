/*
 * Fills annotated view fields by reflection. initialize walks the target's class and each
 * superclass up to, but not including, Object. Each field carrying @Autowired is made accessible
 * and given the view that findView looks up.
 */
package com.elrinex.app.zlsdk.anotation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Assigns every {@link Autowired} field of an activity or fragment, its superclasses' included,
 * the view with the annotated id.
 */
public class AutowiredResolver<T> {

    public void initialize(T target) throws Exception {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Autowired autowired = field.getAnnotation(Autowired.class);
                if (autowired != null) {
                    field.setAccessible(true);
                    field.set(target, findView(target, autowired.id()));
                }
            }
        }
    }

    private View findView(T target, int id) {
        // Any target that is not an Activity is cast to Fragment, so other types throw
        // ClassCastException. A fragment without a view gives null, as does an id absent from the
        // layout.
        if (target instanceof Activity) {
            return ((Activity) target).findViewById(id);
        }
        View root = ((Fragment) target).getView();
        return root == null ? null : root.findViewById(id);
    }
}
