package com.lanretro.guardverify;

public final class FileReadException extends GuardException {
    FileReadException(String positionContext, String messageString,
            String appendageString) {
        super(positionContext, messageString, appendageString);
    }
}
