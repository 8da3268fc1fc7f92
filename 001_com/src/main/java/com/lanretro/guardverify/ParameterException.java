package com.lanretro.guardverify;

public final class ParameterException extends GuardException {
    ParameterException(String messageString) {
        super(messageString);
    }

    ParameterException(String positionContext, String messageString) {
        super(positionContext, messageString);
    }
}
