package com.lanretro.guardverify;

import java.io.StringWriter;

final class StackTraceWriter extends StringWriter {
}
