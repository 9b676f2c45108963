/*
 * Drives LevelManager without a window: a stub IWinUpdater keeps each help message and the last
 * win ratio, and the tests check each mode's goals, help texts and how iWin judges a result.
 */
package com.t4t.jellypets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LevelManagerTest {

	private final List<String> help = new ArrayList<String>();
	private float reportedCoef = -1;

	private LevelManager manager(LevelManager.LEVELMOD mode) {
		return new LevelManager(mode, new LevelManager.IWinUpdater() {
			@Override
			public void showHelp(String helpMessage) {
				help.add(helpMessage);
			}

			@Override
			public void update(int levelCount, float winCoef) {
				reportedCoef = winCoef;
			}
		});
	}

	@Test
	public void needScoreAndStartTimeGrowPerLevelAndModeAndThePickedGoalIsShown() {
		ILevelSettings time = manager(LevelManager.LEVELMOD.SCORE_FOR_TIME).getLevel(3);
		// Need for score-for-time is 3000 plus 800 per level, so level 3 needs 5400.
		assertEquals(3000 + 3 * 800, time.getNeedScore());
		assertEquals(48, time.getStartTime());
		ILevelSettings color = manager(LevelManager.LEVELMOD.ONE_COLOR).getLevel(2);
		assertEquals(19, color.getNeedScore());
		assertEquals(62, color.getStartTime());
		assertEquals("Score minimum 5400 points in 48 seconds", help.get(0));
		assertEquals("Score minimum 19 equal jellies in 62 seconds", help.get(1));
		// loadNextLevel moves the same settings on to level 3, raising the need by 2, from 19 to
		// 21.
		color.loadNextLevel();
		assertEquals(3, color.getLevelCount());
		assertEquals(21, color.getNeedScore());
	}

	@Test
	public void scoreForTimeRanksTheScoreAgainstTheNeed() {
		ILevelSettings level = manager(LevelManager.LEVELMOD.SCORE_FOR_TIME).getLevel(0);
		assertTrue(level.iWin(3600, 0));
		assertEquals(1.2f, reportedCoef, 0.001f);
		// 2999 of 3000 loses, yet the ratio 2999 / 3000 is still reported.
		assertFalse(level.iWin(2999, 30));
		assertEquals(0.9997f, reportedCoef, 0.001f);
	}

	@Test
	public void oneColourIsWonWithTimeLeftAndLostWhenTheTimeIsOut() {
		ILevelSettings level = manager(LevelManager.LEVELMOD.ONE_COLOR).getLevel(0);
		assertTrue(level.iWin(0, 12));
		// Ratio is the start time 60 over the 48 seconds used when 12 are left.
		assertEquals(60f / 48f, reportedCoef, 0.001f);
		assertFalse(level.iWin(5, 0));
		assertEquals(0f, reportedCoef, 0f);
	}
}
