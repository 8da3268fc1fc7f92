/*
 * Checked exception whose message joins a position context and text as "context:  message". The
 * three-string form also embeds a saved stack trace between banner lines, so a rethrown failure
 * keeps its cause's trace.
 */
package com.lanretro.guardverify;

public class GuardException extends Exception {
    GuardException() { }

    GuardException(String messageString) {
        super(messageString);
    }

    GuardException(String positionContext, String messageString) {
        super(positionContext + ":  " + messageString);
    }

    GuardException(String positionContext, String messageString,
            String appendageString) {
        super(positionContext + ":  " + messageString +
            "\n*********************Cached Original Stack Trace**********************\n" +
            appendageString +
            "\n******************Cached Original Stack Trace (End)*******************\n");
    }
};
