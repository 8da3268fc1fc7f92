/*
 * Maps each animation resource name to an integer id, so code refers to animations through
 * compile-time constants instead of raw numbers.
 */
package android.internal;

public final class R$anim {
		public static final int menu_pop_down = 0x7F040000;
		public static final int menu_pop_up = 0x7F040001;
		public static final int push_left_in = 0x7F040002;
		public static final int push_left_out = 0x7F040003;
		public static final int push_right_in = 0x7F040004;
		public static final int push_right_out = 0x7F040005;
	}
