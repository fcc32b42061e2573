package com.ju.lib.datareport;

public final class R {

    private R() {
    }

}
