/*
 * Holds the application's C2D_MESSAGE permission name as a constant.
 */
package com.telronor.framework;

public final class Manifest {
    public static final class permission {
		public static final java.lang.String C2D_MESSAGE="com.telronor.application.permission.C2D_MESSAGE";
	}
}
