/*
 * Eager singleton: class initialization builds the holder, whose constructor creates the one
 * KaraokeEngineImpl that getEngine returns.
 */
package com.valdara.karaoke.lib;

public class EngineHolder {

	private static EngineHolder holder = new EngineHolder();
	private static KaraokeEngine engine;

	private EngineHolder() {
		engine = new KaraokeEngineImpl();
	}

	public static EngineHolder getInstance() {
		return holder;
	}

	public KaraokeEngine getEngine() {
		return engine;
	}
}
