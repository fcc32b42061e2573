package com.ju.lib.utils;

public final class R {

	private R() {

	}
}
