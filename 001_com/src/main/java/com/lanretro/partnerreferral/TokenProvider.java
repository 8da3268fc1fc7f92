package com.lanretro.partnerreferral;

import android.content.Context;

/**
 * The base class of all token providers used in the application.
 */
abstract class TokenProvider {
	/**
	 * This method returns the token placeholder that will be replaced
	 * with the real token value in partner configuration file.
	 */
	abstract String getPlaceholder();

	/**
	 * This method returns the actual token value with specific
	 * encoding applied, if any.
	 */
	abstract String getValue(Context context);
}
