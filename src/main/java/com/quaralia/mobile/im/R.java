package com.quaralia.mobile.im;

public final class R {
	private R() {
	}

}
