package com.lanretro.partnerreferral;

import java.util.ArrayList;
import java.util.List;

/**
 * The partner record
 */
final class Partner {
	/**
	 * The partner name
	 */
	public String name;
	/**
	 * The referrer parameter the partner comes from
	 */
	public String source;
	/**
	 * The pattern the referrer value matches
	 */
	public String match;

	/**
	 * Never null after construction; it starts empty and is filled by the caller.
	 */
	public List<PartnerEvent> events;

	Partner() {
		events = new ArrayList<PartnerEvent>();
	}
}
