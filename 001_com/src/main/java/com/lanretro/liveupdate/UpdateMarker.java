/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanretro.liveupdate;

public final class UpdateMarker {
}
