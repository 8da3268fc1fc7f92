package com.lanretro.guardverify;

public final class PackageParseException extends GuardException {
    PackageParseException(String positionContext, String messageString) {
        super(positionContext, messageString);
    }
}
