package com.ju.lib.datacommunication;

public final class R {
    private R() {
    }
}
