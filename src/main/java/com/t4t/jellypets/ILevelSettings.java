/*
 * Level settings contract: mode, target score, start time, level index, next-level loading and win
 * checks.
 */
package com.t4t.jellypets;

public interface ILevelSettings {

	public LevelManager.LEVELMOD getMode();
	public int getNeedScore();
	public int getStartTime();
	public int getLevelCount();
	public ILevelSettings loadNextLevel();
	public boolean backToMenu();
	public boolean iWin(int tempScore, float timeLeft);
	
}
