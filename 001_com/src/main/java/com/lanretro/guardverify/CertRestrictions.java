package com.lanretro.guardverify;

import java.util.Vector;

public final class CertRestrictions {
    private String name = "";
    private Vector<CertWrapper> certificates = new Vector<CertWrapper>();

    public final void reset() {
        this.name = "";
        this.certificates.removeAllElements();
    }

    public final void setName(final String name) {
        this.name = name;
    }

    final boolean lookup(final CertWrapper cert, final ChainState state) {
        for (CertWrapper restricted : this.certificates) {
            if (restricted.getSubject().equalsValue(cert.getSubject())) {
                state.keyUsage.copyFrom(restricted.getRestrictions());
                return true;
            }
        }
        return false;
    }

    public final int size() {
        return this.certificates.size();
    }
}
