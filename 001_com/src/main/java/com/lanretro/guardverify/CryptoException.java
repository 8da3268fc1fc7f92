package com.lanretro.guardverify;

public final class CryptoException extends GuardException {
    CryptoException(String positionContext, String messageString) {
        super(positionContext, messageString);
    }

    CryptoException(String positionContext, String messageString,
            String appendageString) {
        super(positionContext, messageString, appendageString);
    }
}
