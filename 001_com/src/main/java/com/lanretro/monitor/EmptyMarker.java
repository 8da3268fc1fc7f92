/*
 * Declares an empty public final class with no fields or methods.
 */
package com.lanretro.monitor;

public final class EmptyMarker {
}
