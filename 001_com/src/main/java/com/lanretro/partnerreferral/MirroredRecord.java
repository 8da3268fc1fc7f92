/*
 * Row of the request table: its row id and stored form body.
 */
package com.lanretro.partnerreferral;

final class MirroredRecord {
    public long id;
    public String requestBody;
}
