/*
 * Calls the fragment's startProcessing when run; the fragment runs it from onViewCreated.
 */
package com.valdara.karaoke.lib;

class StartProcessingRunnable implements Runnable {

    final PreSingFragment fragment;

    StartProcessingRunnable(PreSingFragment pFragment) {
        fragment = pFragment;
    }

    @Override
    public void run() {
        fragment.startProcessing();
    }
}
