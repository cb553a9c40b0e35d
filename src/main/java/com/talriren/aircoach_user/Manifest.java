/*
 * Holds the names of two custom permissions, JPUSH_MESSAGE and RECEIVE_MSG, in this package's
 * namespace.
 */
package com.talriren.aircoach_user;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.talriren.aircoach_user.permission.JPUSH_MESSAGE";
        public static final String RECEIVE_MSG = "com.talriren.aircoach_user.permission.RECEIVE_MSG";
    }
}
