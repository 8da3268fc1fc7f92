package com.lanretro.guardverify;

// The key usage that the restrictions require of the certificate being verified.
final class ChainState {
    final KeyUsageRestrictions keyUsage = new KeyUsageRestrictions();
}
