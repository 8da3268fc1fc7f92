package com.lanretro.partnerreferral;

import java.util.ArrayList;
import java.util.List;

/**
 * The event record for a partner
 */
final class PartnerEvent {
	public String source;
	public String referrer;
	public String campaign;
	public String medium;
	public String term;
	public String content;

	public List<EventParameter> entries;

	PartnerEvent() {
		entries = new ArrayList<EventParameter>();
	}
}
