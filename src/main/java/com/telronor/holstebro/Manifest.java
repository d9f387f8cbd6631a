/*
 * Holds one custom permission name, identical to net.robotmedia.billing.Manifest's constant.
 */
package com.telronor.holstebro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telronor.application.permission.C2D_MESSAGE";
    }
}
