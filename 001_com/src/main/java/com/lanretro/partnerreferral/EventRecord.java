package com.lanretro.partnerreferral;

/**
 * An event record
 */
final class EventRecord {
	/**
	 * The event row id
	 */
	public long id;
	/**
	 * The event name
	 */
	public String eventName;
}
