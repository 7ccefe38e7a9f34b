/*
 * Holds the app's cloud-to-device messaging permission name as a string constant.
 */
package com.norbelor.dmoshop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norbelor.dmoshop.permission.C2D_MESSAGE"; 
    }
}
