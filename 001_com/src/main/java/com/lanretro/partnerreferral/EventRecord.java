package com.lanretro.partnerreferral;

/**
 * An event record
 */
final class EventRecord {
	/**
	 * The event timestamp
	 */
	public long timestamp;
	/**
	 * The event value
	 */
	public String value;
}
