/*
 * Generic callback that returns an object of type T when called.
 */
package com.elrinex.app.taiji.interfaces;

public interface OnReturnObjCallBack<T> {
    T returnObj();
}
