/*
 * Outcomes an update session reports for a component, each with readable text that toString
 * returns.
 */
package com.lanretro.liveupdate;

/**
 * All possible status occured during the live-update process. 
 *
 */
public enum UpdateStatus {
	UNDEFINED("UNDEFINED"),
    OK("OK"),
    EES_NO_UPDATE("No Update"),
    EES_ABORT("Abort"),
    EES_FAIL("Failed"),
    EES_DOWNLOAD_ERROR("Download Error"),
    EES_UNABLE_TO_MOVE_WORKING_FOLDER("Unable to move working folder"),
    EES_UNABLE_TO_UNZIP_TRI_FILE("Unable to unzip tri file"),
    EES_INVALID_TRI_FILE("Invalid tri file"),
    EES_UNZIP_READ_FAILURE("Unzip:Read failed"),
    EES_CONNECT_FAILURE("Connection error"),
    EES_TRI_FILE_NOT_FOUND("No tri file"),
    EES_CONTENT_FILE_NOT_FOUND("No content file"),
    EES_UNTRUSTED_TRI("Untrusted tri file"),
    EES_UNTRUSTED_GUARD("Untrusted guard file"),
    EES_UNTRUSTED_PACKAGE("Untrusted package");

	private String description;

	private UpdateStatus(String desc) {
		this.description = desc;
	}

	/**
	 * Callbacks receive this text, for example "No Update", not the constant name; runSession
	 * passes status.toString() to them.
	 */
	@Override
	public final String toString() {
		return description;
	}    
    
}
