package android.internal;

/**
 *  Holds the permission names declared by this package.
 */
public final class Manifest {

	public static final class permission {
		/**
		 * Must equal the declared permission name exactly, or permission checks fail.
		 */
		public static final String receive_ctrl = "com.lanretro.starmoblie.permission.receive_ctrl";
	}
}
