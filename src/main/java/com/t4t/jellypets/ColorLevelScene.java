/*
 * A level scene variant that gives its LevelScene base the ONE_COLOR mode and its own preferences
 * save name through overrides.
 */
package com.t4t.jellypets;

public class ColorLevelScene extends LevelScene {

	public ColorLevelScene(JellyPets game) {
		super(game);
	}

	@Override
	protected LevelManager.LEVELMOD getMod() {
		return LevelManager.LEVELMOD.ONE_COLOR;
	}

	@Override
	protected String getFileSaveName() {
		return "PREFERENCES_FILE_2";
	}


}
