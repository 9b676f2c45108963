package com.t4t.jellypets;

/**
 * Level scene for the SCORE_FOR_TIME mode, saved under its own preferences file name.
 */
public class TimeLevelScene extends LevelScene {

	public TimeLevelScene(JellyPets game) {
		super(game);
	}

	@Override
	protected LevelManager.LEVELMOD getMod() {
		return LevelManager.LEVELMOD.SCORE_FOR_TIME;
	}

	@Override
	protected String getFileSaveName() {
		return PREFERENCES_FILE;
	}


}
