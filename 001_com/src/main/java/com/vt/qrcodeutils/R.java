package com.vt.qrcodeutils;

public final class R {
    private R() {}
}
