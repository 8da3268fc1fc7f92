/*
 * Mutable holder for one partner event: request method, URL parts kept as strings, and an ordered
 * parameter list that the constructor starts empty.
 */
package com.lanretro.partnerreferral;

import java.util.ArrayList;
import java.util.List;

/**
 * The event record for a partner
 */
final class PartnerEvent {
	public String name;
	public String method;
	public String scheme;
	public String host;
	public String port;
	public String path;

	public List<EventParameter> parameters;

	PartnerEvent() {
		parameters = new ArrayList<EventParameter>();
	}
}
