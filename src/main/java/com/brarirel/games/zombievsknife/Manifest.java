/*
 * Declares the app's custom permission name as a string constant for code to reference.
 */
package com.brarirel.games.zombievsknife;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brarirel.games.zombievsknife.permission.C2D_MESSAGE";
    }
}
