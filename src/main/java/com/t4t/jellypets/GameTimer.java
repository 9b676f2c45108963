package com.t4t.jellypets;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * Counts down a span of milliseconds from start(). The time remaining is 0 or less once the span
 * is over.
 */
public class GameTimer {

	private final long millis;
	private long startTime;

	public GameTimer(long millis) {
		this.millis = millis;
	}

	public void start() {
		startTime = TimeUtils.millis();
	}

	public long getTimeRemaining() {
		return millis - TimeUtils.timeSinceMillis(startTime);
	}

}
