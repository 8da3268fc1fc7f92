/*
 * Runs the alarm's initial job on a background thread after the pause given by getDelayMillis,
 * then records that job as finished. initRunInProgress is raised first, so scheduleNext does not
 * start a second such thread meanwhile.
 */
package com.lanretro.util.receiver;

// The job thread dispatched after initial or upgrade.
final class DelayedJobThread extends Thread {
    final PowerSensitiveAlarm alarm;

    DelayedJobThread(PowerSensitiveAlarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public final void run() {
        try {
            alarm.initRunInProgress = true;
            Thread.sleep(alarm.getDelayMillis());
            alarm.runInitialJob();
            alarm.markInitRunFinished(true);
            alarm.initRunInProgress = false;
        } catch (final InterruptedException e) {
        }
    }
}
