/*
 * Maps each array resource name to a fixed integer id, which callers pass to resource lookups in
 * place of hard-coded numbers. The constants are listed alphabetically by name, but the ids are
 * not in that order.
 */
package android.internal;

public final class R$array {
		public static final int alert_level_values = 0x7F080010;
		/**
		 * The id here, 0x7F080002, is lower than the one for the constant just above it,
		 * 0x7F080010, so a name's place in this listing says nothing about its id.
		 */
		public static final int alert_levels = 0x7F080002;
		public static final int alert_sound_profiles = 0x7F08000D;
		public static final int alert_sound_profiles_values = 0x7F080018;
		public static final int auto_kill_shedule_display_items = 0x7F08000F;
		public static final int auto_kill_shedule_values = 0x7F08001A;
		public static final int battery_saver_paid_features = 0x7F080020;
		public static final int btn_options = 0x7F080006;
		public static final int btn_values = 0x7F080013;
		public static final int date_values = 0x7F080016;
		public static final int generic_paid_features = 0x7F08001F;
		public static final int low_battery_alert_levels_values = 0x7F080017;
		public static final int low_internal_storage_alert_levels = 0x7F08000E;
		public static final int low_internal_storage_alert_levels_values = 0x7F080019;
		public static final int overage_options = 0x7F080008;
		public static final int overage_paid_features = 0x7F08001E;
		public static final int overage_values = 0x7F080015;
		/**
		 * The three panel option ids run 0x7F080003 for _1, 0x7F080004 for _4 and 0x7F080005 for
		 * _2, so the numeric suffix does not match the id order.
		 */
		public static final int panel_options_1 = 0x7F080003;
		public static final int panel_options_2 = 0x7F080005;
		public static final int panel_options_4 = 0x7F080004;
		public static final int panel_values_1 = 0x7F080011;
		public static final int panel_values_2 = 0x7F080012;
		public static final int performance_options = 0x7F080007;
		public static final int performance_paid_features = 0x7F080021;
		public static final int performance_values = 0x7F080014;
		public static final int product_id = 0x7F08001B;
		public static final int product_subscription = 0x7F08001C;
		public static final int product_title = 0x7F08001D;
		public static final int ringer_vibrate_type = 0x7F08000B;
		public static final int samsung_prod_id = 0x7F080000;
		public static final int samsung_prod_title = 0x7F080001;
		public static final int screen_timeouts = 0x7F08000C;
		public static final int sort_apk_type_items = 0x7F08000A;
		public static final int sort_type_items = 0x7F080009;
	}
