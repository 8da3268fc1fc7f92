package com.lanretro.guardverify;

public final class UnknownPackageException extends GuardException {
    UnknownPackageException(String messageString) {
        super(messageString);
    }
}
