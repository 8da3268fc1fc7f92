package com.lanretro.guardverify;

public final class PathBuildException extends GuardException {
    PathBuildException(String positionContext, String messageString) {
        super(positionContext, messageString);
    }
}
