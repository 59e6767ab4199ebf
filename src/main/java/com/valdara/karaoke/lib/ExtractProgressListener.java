/*
 * Rescales audio conversion progress for loadSingSession. Starting at 0.85, each call adds 0.075
 * times the change in percentDone, so percentDone 0.4 reports 0.88 and 1 reports 0.925.
 */
package com.valdara.karaoke.lib;

class ExtractProgressListener implements IApuListener.Progress {
	final KaraokeEngineImpl owner;
	final IApuListener.Progress delegate;

	private double progressBase, lastPercent;

	ExtractProgressListener(KaraokeEngineImpl owner,
			IApuListener.Progress delegate) {
		this.owner = owner;
		this.delegate = delegate;
		this.progressBase = 0.85;
		this.lastPercent = 0;
	}

	@Override
	public void onProgress(double percentDone) {
		progressBase += (percentDone - lastPercent) * 0.15 * 0.5;
		delegate.onProgress(progressBase);
		lastPercent = percentDone;
	}
}
