package com.lanretro.guardverify;

public final class InvalidPackageException extends GuardException {
    InvalidPackageException(String messageString) {
        super(messageString);
    }
}
