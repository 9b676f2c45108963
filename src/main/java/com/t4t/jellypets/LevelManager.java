/*
 * Computes per-level targets for the two game modes and judges whether a result wins. A single
 * anonymous ILevelSettings reads this manager's mode and its shared levelCount, so getLevel,
 * loadNextLevel and the target getters all see one counter. getLevel sets that counter and sends
 * goal text through the IWinUpdater before returning the settings. iWin reports its computed ratio
 * to the same updater.
 */
package com.t4t.jellypets;

public class LevelManager {
	private static final float COEF_FOR_TIME_ONE_COLOR = 1.2f;
	private static final float COEF_FOR_SCORE_ONE_COLOR = 2f;
	public static final int SCORE_MODE_DEF_TIME = 60;
	public static final int ONE_COLOR_DEF_TIME = 60;

	public static final int ONE_COLOR_DEF_BLOCKS = 100;
	private static final float COEF_FOR_SCORE = 800;
	private static final float COEF_FOR_TIME = 1.2f;
	private static final float START_TIME_FOR_TIME = 45f;
	private static final int START_SCORE_FOR_TIME = 3000;

	private static final float START_TIME_FOR_ONE_COLOR = 60f;
	private static final int START_SCORE_FOR_ONE_COLOR = 15;

	public enum LEVELMOD {
		SCORE_FOR_TIME, ONE_COLOR
	}

	/**
	 * The caller supplies these callbacks: showHelp gets the level's goal text, and update gets
	 * the level count and iWin's ratio.
	 */
	public interface IWinUpdater {
		public void showHelp(String helpMessage);
		public void update(int levelCount, float winCoef);
	}

	private final IWinUpdater winUpdater;
	private int levelCount;
	private LEVELMOD levelMode;

	public LevelManager(LEVELMOD levelMode, IWinUpdater winUpdater) {
		this.winUpdater = winUpdater;
		this.levelMode = levelMode;
	}

	public int getLevelCount() {
		return levelCount;
	}

	private LEVELMOD getLevelMode() {
		return levelMode;
	}

	/**
	 * Sets the shared counter first, so the help text and the returned settings reflect the
	 * requested level.
	 */
	public ILevelSettings getLevel(int levelCount) {
		this.levelCount = levelCount;
		showHelp();
		return levelSettings;
	} 
	
	private void showHelp() {
		switch (getLevelMode()) {
			case SCORE_FOR_TIME:
				int needScore = levelSettings.getNeedScore();
				int startTime = levelSettings.getStartTime();
				winUpdater.showHelp("Score minimum " + needScore + " points in " + startTime + " seconds");
				break;
			case ONE_COLOR:
				needScore = levelSettings.getNeedScore();
				startTime = levelSettings.getStartTime();
				winUpdater.showHelp("Score minimum " + needScore + " equal jellies in " + startTime + " seconds");
				break;
			default:
				break;
		}
	}

	/**
	 * Holds no state of its own. Every value is derived from levelCount and levelMode, so it
	 * tracks later changes to either.
	 */
	ILevelSettings levelSettings = new ILevelSettings() {

		@Override
		public boolean iWin(int currentScore, float timeRemaining) {
			switch (getLevelMode()) {
			case SCORE_FOR_TIME:
				// Divided as floats, so the ratio keeps its fraction. For example, 4500 / 4600 gives
				// 0.98 and 5520 / 4600 gives 1.2.
				float coef = (float) currentScore / getNeedScore();
				winUpdater.update(levelCount, coef);
				return coef >= 1f;
			case ONE_COLOR:
				int maxTime = getStartTime();
				// Zero or negative time remaining is reported as ratio 0 and counts as a loss.
				if(timeRemaining <= 0){
					winUpdater.update(levelCount, 0);
					return false;
				}
				// Full time divided by time used. With 60 seconds and 15 remaining, 60 / 45 = 1.33
				// is reported and counts as a win.
				float coef2 = maxTime / (maxTime - timeRemaining);
				winUpdater.update(levelCount, coef2);
				return coef2 >= 1;
			}
			return false;
		}

		@Override
		public int getStartTime() {
			float time = 0;
			float coef = 0f;
			switch (getLevelMode()) {
			case SCORE_FOR_TIME:
				time = START_TIME_FOR_TIME;
				coef = COEF_FOR_TIME;
				break;
			case ONE_COLOR:
				time = START_TIME_FOR_ONE_COLOR;
				coef = COEF_FOR_TIME_ONE_COLOR;
				break;
			}
			// Adds coef once per level and truncates the total. A SCORE_FOR_TIME level 2 gives 45
			// + 2.4 = 47.4, so 47, and a ONE_COLOR level 3 gives 60 + 3.6 = 63.6, so 63.
			for (int i = 0; i < getLevelCount(); i++) {
				time += coef;
			}
			return (int) time;
		}

		@Override
		public int getNeedScore() {
			float score = 0f;
			float coef = 0f;
			switch (getLevelMode()) {
			case SCORE_FOR_TIME:
				score = START_SCORE_FOR_TIME;
				coef = COEF_FOR_SCORE;
				break;
			case ONE_COLOR:
				score = START_SCORE_FOR_ONE_COLOR;
				coef = COEF_FOR_SCORE_ONE_COLOR;
				break;
			}
			// At level 2, SCORE_FOR_TIME needs 3000 + 1600 = 4600 and ONE_COLOR needs 15 + 4 = 19.
			for (int i = 0; i < getLevelCount(); i++) {
				score += coef;
			}
			return (int) score;
		}

		@Override
		public LEVELMOD getMode() {
			return getLevelMode();
		}

		@Override
		public int getLevelCount() {
			return levelCount;
		}

		@Override
		public ILevelSettings loadNextLevel() {
			// Mutates the shared counter and returns this same instance, so every holder of these
			// settings moves to the next level.
			levelCount++;
			return levelSettings;
		}

		@Override
		public boolean backToMenu() {
			return false;
		}
	};

	
}
