package com.lanretro.partnerreferral;

/**
 * The event parameter
 */
final class EventParameter {
	/**
	 * The parameter name
	 */
	public String name;
	/**
	 * The parameter value
	 */
	public String value;
}
