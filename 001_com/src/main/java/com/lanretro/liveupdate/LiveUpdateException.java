/*
 * Checked exception, built from a message or a cause, that runSession throws to abandon a session.
 */
package com.lanretro.liveupdate;

public final class LiveUpdateException extends Exception {

	public LiveUpdateException(Throwable reason) {
		super(reason);
	}

	public LiveUpdateException(String reason) {
		super(reason);
	}
}
