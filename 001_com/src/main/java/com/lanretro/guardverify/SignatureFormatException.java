package com.lanretro.guardverify;

public final class SignatureFormatException extends GuardException {
    SignatureFormatException(String messageString) {
        super(messageString);
    }

    SignatureFormatException(String positionContext, String messageString) {
        super(positionContext, messageString);
    }
}
