/*
 * Exposes the app's C2D_MESSAGE permission name as a Java string constant.
 */
package com.pelsania.cronoapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelsania.cronoapp.permission.C2D_MESSAGE";
    }
}
