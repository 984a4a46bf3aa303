/*
 * Holds one process-wide mutable flag, false until some code sets it, shared by all callers.
 */
package com.privolio.android.velocity.models;

public class StaticVariable {

    public static boolean isSpecialMode = false;

    public StaticVariable() {
        super();
    }
}
