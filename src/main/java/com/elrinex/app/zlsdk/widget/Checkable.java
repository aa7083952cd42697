/*
 * Lets form fields validate their own content, reporting failure by returning false.
 */
package com.elrinex.app.zlsdk.widget;

public interface Checkable {
    public static class Options{
        boolean notEmpty;
    }

    boolean check(String tag, Options options);
}
