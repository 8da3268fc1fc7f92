/*
 * Maps each XML resource name to an integer id. The ids rise with the alphabetical order of the
 * names, from 0x7F050000 to 0x7F050007.
 */
package android.internal;

public final class R$xml {
		public static final int app_small_widget_info = 0x7F050000;
		public static final int app_widget_info = 0x7F050001;
		public static final int local_usage_settings = 0x7F050002;
		public static final int seekbar_style = 0x7F050003;
		public static final int settings = 0x7F050004;
		public static final int settings_lite = 0x7F050005;
		public static final int spinner = 0x7F050006;
		public static final int usage_settings = 0x7F050007;
	}
