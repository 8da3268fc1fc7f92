package com.lanretro.ping;

/**
 * What a ping reports on: the product name and its module id. Pings go to the production
 * stats server.
 */
public final class PingTarget {
    private final String product;
    private final String module;

    public PingTarget(String product, String module) {
        this.product = product;
        this.module = module;
    }

    public String getProduct() {
        return product;
    }

    public String getModule() {
        return module;
    }

    public boolean isQa() {
        return false;
    }
}
