/*
 * Groups attribute ids into one array, with index constants pointing into it.
 */
package android.internal;

public final class R$styleable {
		public static final int[] SimpleStorageUsageView = { 0x7F010000, 0x7F010001 };
		/**
		 * Index 1 of the array holds 0x7F010001, the same value as the pie_radius attribute id.
		 */
		public static final int SimpleStorageUsageView_pie_radius = 1;
		public static final int SimpleStorageUsageView_type = 0;
	}
