/*
 * Rescales the second split conversion, picking up where PrimaryProgressListener ends. From about
 * 0.65, each call adds 0.35 times the change in percentDone, so percentDone 1 reports about 1.0.
 */
package com.valdara.karaoke.lib;

class SecondaryProgressListener implements IApuListener.Progress {
	final KaraokeEngineImpl owner;
	final IApuListener.Progress delegate;

	private double progressBase, lastPercent;

	SecondaryProgressListener(KaraokeEngineImpl owner,
			IApuListener.Progress delegate) {
		this.owner = owner;
		this.delegate = delegate;
		this.progressBase = 0.6499999999999999;
		this.lastPercent = 0;
	}

	@Override
	public void onProgress(double percentDone) {
		progressBase += (percentDone - lastPercent) * 0.70 * 0.5;
		delegate.onProgress(progressBase);
		lastPercent = percentDone;
	}
}
