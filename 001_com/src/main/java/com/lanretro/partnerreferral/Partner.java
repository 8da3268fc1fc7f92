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
	 * The partner referral code
	 */
	public String code;
	/**
	 * The partner configuration tag
	 */
	public String tag;

	public List<PartnerEvent> items;

	Partner() {
		items = new ArrayList<PartnerEvent>();
	}
}
