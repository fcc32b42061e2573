package com.vt.uhd.sdk;

public final class R {
    private R() {
    }
}
