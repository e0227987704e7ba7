/*
 * Holds the app's JPush message permission name as a constant.
 */
package com.dravolor;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dravolor.permission.JPUSH_MESSAGE";
    }
}
