package com.lanretro.guardverify;

import java.io.File;

class GuardFile {
    protected String filePath = "";

    GuardFile() { }

    GuardFile(final String filePath) {
        this.filePath = filePath;
    }

    final String getFileName() {
        return new File(filePath).getName();
    }
}
