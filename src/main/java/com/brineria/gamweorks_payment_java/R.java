package com.brineria.gamweorks_payment_java;

public final class R {
	public static final class style {
		public static final int SplashActivity = 0x7f0b00b7;
		public static final int permission_PermissionActivity = 0x7f0b0165;
	}

	public static final class layout {
		/**
		 * Splash Activity
		 */
		public static final int activity_splash_launcher = 0x7f09001b;
	}

	public static final class id {
		/**
		 * Splash View
		 */
		public static final int splashView = 0x7f0700df;
	}

	public static final class string {
		public static final int permission_cancel = 0x7f0a0037;
		public static final int permission_message_permission_failed = 0x7f0a0038;
		public static final int permission_message_permission_rationale = 0x7f0a0039;
		public static final int permission_resume = 0x7f0a003a;
		public static final int permission_setting = 0x7f0a003b;
		public static final int permission_title_permission_failed = 0x7f0a003c;
		public static final int permission_title_permission_rationale = 0x7f0a003d;
		public static final int plugin_name = 0x7f0a003e;
	}

}
