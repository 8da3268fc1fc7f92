package com.lanretro.guardverify;

public final class VerificationException extends GuardException {
    VerificationException(String positionContext, String messageString) {
        super(positionContext, messageString);
    }
}
