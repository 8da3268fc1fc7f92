/*
 * Constants shared by the provider and the helper, which implement this interface so they can use
 * the names unqualified: database file name and version, table names, column-name groups, and
 * option keys.
 */
package com.lanretro.smrs.collector.provider;

public interface DatabaseValues {

	/**
	 * DATABASE is the prefix used when scanning for database files, while DATABASE_NAME is the
	 * file that is actually opened. Raising DATABASE_VERSION triggers onUpgrade.
	 */
	String DATABASE = "symc_collector";
	int DATABASE_VERSION = 25;
	String DATABASE_NAME = "symc_collector.db";
	
	String RUNTIME_INFO_TABLE = "runtime_info";
	String DIGEST_TABLE = "digest_info";
	String LOGGED_ITEMS_TABLE = "logged_items";
	String STRING_INDEX_TABLE = "string_index";
	String	INVENTORY_INFO_TABLE = "inventory_info";
	
	String SETTING_TABLE = "setting";
	String MISC_BINAY_TABLE = "misc_binary";
	
	class StringIndexColumns{
		public static final String NAME = "name";
		public static final String INDEX = "idx";
	}
	
	class MiscBinaryColumns {
		/**
		 * Uses the same column name, "option", as the key column of the setting table.
		 */
		public static final String KEY = "option";
		public static final String DATA = "data";
	}
	
	class CacheColumns{
		public static final String PACKAGE_NAME = "package";
		public static final String DIGEST = "digest";
		public static final String MANIFEST_DIGEST = "mDigest"; 
		public static final String FOOTPRINT = "footprint";
	}
	
	/**
	 * String keys; onUpgrade uses OPTION_FULL_INVENTORY_SAVED as the value matched against the
	 * setting table's option column.
	 */
	static final String OPTION_LOGCAT_START_TIME = "op_logcat_start";
	
	static final String OPTION_FULL_INVENTORY_SAVED = "full_inventory_saved";
	static final String FULL_INVENTORY_NEXT_UPLOAD_TIME = "full_inventory_saved_time";

	static final String OPTION_LAST_PROC_FILE_CHANGE_TIME = "proc_file_last_change";

	static final String OPTION_CALL_OUTGOING_MAX_ID = "call_outgoing_max_id";
	static final String OPTION_CALL_INCOMING_MAX_ID = "call_incoming_max_id";

	static final String OPTION_CALL_OUTGOING_COUNT = "call_outgoing_COUNT";
	static final String OPTION_CALL_INCOMING_COUNT = "call_incoming_COUNT";

	static final String OPTION_SMS_OUTGOING_MAX_ID = "sms_out_going_max_id";
	static final String OPTION_SMS_INCOMING_MAX_ID = "sms_incoming_max_id";
	static final String OPTION_ENABLE_COLLECTOR = "collector_enable";

	static final String OPTION_SMS_OUTGOING_COUNT = "sms_out_going_COUNT";
	static final String OPTION_SMS_INCOMING_COUNT = "sms_incoming_COUNT";
	static final String OPTION_LAST_HEALTH_LEVEL = "last_health_level";
	
	static final String OPTION_IMSI = "imsi";
	
}
