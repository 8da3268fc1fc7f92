package com.lanretro.partnerreferral;

/**
 * The event parameter
 */
final class EventParameter {
	/**
	 * The parameter name
	 */
	public String key;
	/**
	 * The parameter value
	 */
	public String value;
}
