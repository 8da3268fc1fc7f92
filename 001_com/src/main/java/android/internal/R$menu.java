/*
 * Holds the integer id of the single options menu resource.
 */
package android.internal;

public final class R$menu {
		public static final int options_menu = 0x7F0C0000;
	}
