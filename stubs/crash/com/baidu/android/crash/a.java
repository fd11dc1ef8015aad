package com.baidu.android.crash;

/**
 * Stand-in for the crash SDK's class "a", which is not available: only the fields that
 * PreTerminateThread reads (owner.a.a.onPreTerminate), so that it compiles.
 */
class a {

	Config a;

	static class Config {
		PreTerminateListener a;
	}

	interface PreTerminateListener {
		void onPreTerminate(Thread thread, Throwable throwable);
	}
}
