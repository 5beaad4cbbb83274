/*
 * Holds permission name strings as compile-time constants in a nested class, so other code can
 * refer to each one by its field name.
 */
package com.hq.sdhspm;

public final class Manifest {
	public static final class permission {
        public static final String MESSAGE = "com.hq.sdhspm.push.permission.MESSAGE";
		public static final String MIPUSH_RECEIVE = "com.hq.sdhspm.permission.MIPUSH_RECEIVE";
		public static final String PROCESS_PUSH_MSG = "com.hq.sdhspm.permission.PROCESS_PUSH_MSG";
		/**
		 * Unlike the other constants, this value does not begin with the package name.
		 */
		public static final String sdhspm = "getui.permission.GetuiService.com.hq.sdhspm";
		public static final String C2D_MESSAGE = "com.hq.sdhspm.permission.C2D_MESSAGE";
	}

}
