package com.lanretro.net.http;

/**
 * The name resolver an {@link HttpClient} connects through: the system's.
 */
public class Dns {
    public Dns() {
    }
}
