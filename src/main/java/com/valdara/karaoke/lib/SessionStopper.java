/*
 * One-method callback; KaraokeEngineImpl answers it by ending any running attempt.
 */
package com.valdara.karaoke.lib;

interface SessionStopper {
	void stopSession();
}
