/*
 * Holds a single long id with a getter and a setter.
 */
package com.elrinex.app.taiji.entity;

public class EOEvaluation {
    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
