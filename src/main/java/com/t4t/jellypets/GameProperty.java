/*
 * Keeps the current game mode, TIME_MODE by default, behind a singleton accessor; the mode sits in
 * a static field, so the setter and getter act on shared state.
 */
package com.t4t.jellypets;

public class GameProperty {

	public static final int TIME_MODE = 1;
	public static final int COUNT_MODE = 2;
	private static volatile GameProperty instance = new GameProperty();
	private static int currentGameType = TIME_MODE;

	private GameProperty() {
		instance = this;
		initGameProperty();
	};

	public static GameProperty getInstance() {
		if (instance == null) {
			instance = new GameProperty();
		}
		return instance;
	}

	public void setCurrentGame(int mode) {
		currentGameType = mode;
	}

	public int getCurrentGameMode() {
		return currentGameType;
	}

	private void initGameProperty() {

	}

}
