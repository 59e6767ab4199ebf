/*
 * Rescales the first conversion in loadSingSessionSplit. Starting at 0.3, each call adds 0.35
 * times the change in percentDone, so percentDone 0.5 reports 0.475 and 1 reports 0.65.
 */
package com.valdara.karaoke.lib;

class PrimaryProgressListener implements IApuListener.Progress {
	final KaraokeEngineImpl owner;
	final IApuListener.Progress delegate;

	private double progressBase, lastPercent;

	PrimaryProgressListener(KaraokeEngineImpl owner,
			IApuListener.Progress delegate) {
		this.owner = owner;
		this.delegate = delegate;
		this.progressBase = 0.3;
		this.lastPercent = 0;
	}

	@Override
	public void onProgress(double percentDone) {
		progressBase += (percentDone - lastPercent) * 0.70 * 0.5;
		delegate.onProgress(progressBase);
		lastPercent = percentDone;
	}
}
