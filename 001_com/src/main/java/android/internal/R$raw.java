/*
 * Holds the integer id of the one raw resource, config.
 */
package android.internal;

public final class R$raw {
		public static final int config = 0x7F060000;
	}
