/*
 * Worker thread that runs runSession off the caller's thread. When a job signal is set, it retries
 * acquire until it succeeds or the manager is cancelled.
 */
package com.lanretro.liveupdate;

final class UpdateThread extends Thread {
	final LiveupdateManager owner;
	
	private UpdateThread(LiveupdateManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.checker != null) {
			// wait for the job signal unless the session is cancelled meanwhile
			do {
				if (this.owner.checker.acquire()) {
					LiveupdateManager.runSession(this.owner);
					this.owner.checker.release();
					return;
				}
			} while (!this.owner.isCancelled());

			this.owner.cancelUpdate();
			return;
		}

		LiveupdateManager.runSession(this.owner);
	}

	UpdateThread(LiveupdateManager owner, byte ignored) {
		this(owner);
	}
}
