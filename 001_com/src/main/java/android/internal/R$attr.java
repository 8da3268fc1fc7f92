/*
 * Ids of two custom view attributes, reused by the styleable array.
 */
package android.internal;

public final class R$attr {
		public static final int pie_radius = 0x7F010001;
		public static final int type = 0x7F010000;
	}
