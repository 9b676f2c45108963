/*
 * Plays level 1 of score-for-time mode up to its result screen, then checks the stars saved, the
 * Next, Replay and Home points and keys, and the Swarm sharing. Harness.finish sets a score and a
 * clock of 0.01 s, so the next render ends the game.
 */
package com.t4t.jellypets;

import static com.t4t.jellypets.Harness.RESULT_HOME;
import static com.t4t.jellypets.Harness.RESULT_NEXT;
import static com.t4t.jellypets.Harness.RESULT_REPLAY;
import static com.t4t.jellypets.Harness.calls;
import static com.t4t.jellypets.Harness.finish;
import static com.t4t.jellypets.Harness.onRender;
import static com.t4t.jellypets.Harness.run;
import static com.t4t.jellypets.Harness.savedStates;
import static com.t4t.jellypets.Harness.screen;
import static com.t4t.jellypets.Harness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class LevelLoseScreenTest {

    private PlayScreen play;

    @Before
    public void scoreForTimeLevel() throws Exception {
        Harness.reset();
        play = Harness.playFirstLevel(true);
    }

    /**
     * Start time grows by a second per level, so the clock read here tells the level opened: 45
     * for level 1, 46 for level 2.
     */
    private float startTimeAfterStart() throws Exception {
        tap(Harness.HELP_START[0], Harness.HELP_START[1]);
        play = (PlayScreen) screen();
        return onRender(() -> play.timeLeft);
    }

    @Test
    public void aWinRanksItsStarsSavesThemAndNextOpensTheNextLevel() throws Exception {
        // 3600 over the need of 3000 is the 1.2 ratio of LevelManagerTest, expected to save STAR_2
        // on level 1 and open level 2 only.
        finish(play, 3600, 0.01f);
        assertTrue(calls.contains("showFullPageAds"));
        assertEquals(Arrays.asList(LEVELS_STATE.STAR_2, LEVELS_STATE.OPEN, LEVELS_STATE.CLOSE),
                savedStates(TimeLevelScene.PREFERENCES_FILE).subList(0, 3));
        // The first tap comes before the result screen answers, so it stays; after the 250 ms
        // sleep the same tap leads on.
        tap(RESULT_NEXT[0], RESULT_NEXT[1]);
        assertTrue(screen() instanceof LevelLoseScreen);
        Thread.sleep(250);
        tap(RESULT_NEXT[0], RESULT_NEXT[1]);
        assertTrue(screen() instanceof HelpScreen);
        assertEquals(46, startTimeAfterStart(), 0.5);
    }

    @Test
    public void aLossHasNoNextUnlocksNothingAndReplayOpensTheSameLevel() throws Exception {
        // 2000 is under the need of 3000, so Next stays inert even after the delay and level 2
        // stays CLOSE.
        finish(play, 2000, 0.01f);
        Thread.sleep(250);
        tap(RESULT_NEXT[0], RESULT_NEXT[1]);
        assertTrue(screen() instanceof LevelLoseScreen);
        assertEquals(LEVELS_STATE.CLOSE, savedStates(TimeLevelScene.PREFERENCES_FILE).get(1));
        tap(RESULT_REPLAY[0], RESULT_REPLAY[1]);
        assertTrue(screen() instanceof HelpScreen);
        assertEquals(45, startTimeAfterStart(), 0.5);
    }

    @Test
    public void homeAnswersAfterItsDelayAndAKeyOpensTheModesLevelSelect() throws Exception {
        finish(play, 0, 0.01f);
        tap(RESULT_HOME[0], RESULT_HOME[1]);
        assertTrue(screen() instanceof LevelLoseScreen);
        Thread.sleep(250);
        tap(RESULT_HOME[0], RESULT_HOME[1]);
        assertTrue(screen() instanceof TimeLevelScene);
        play = Harness.playFirstLevel(true);
        finish(play, 0, 0.01f);
        // Any key on the result screen, here A, is expected to reach the mode's level select, as
        // Home does.
        Harness.key(Input.Keys.A);
        assertTrue(screen() instanceof TimeLevelScene);
    }

    @Test
    public void shareScoreSubmitsOnlyWhenSignedInAndBetterAndLoginHandsTheHighScoreOver() throws Exception {
        // PlayScreen.end already shared 100 in time mode while signed out, so nothing was
        // submitted.
        final LevelLoseScreen result = finish(play, 100, 0.01f);
        assertFalse(calls.toString().contains("submitSwarmScore"));
        run(() -> {
            result.showLogin();
            result.shareScore(50);
        });
        // Logging in first hands the best score, 100, to the platform and only then opens the
        // login page.
        assertEquals(Arrays.asList("setScore 1 100", "showSwarmLoginPage"),
                calls.subList(calls.indexOf("setScore 1 100"), calls.indexOf("showSwarmLoginPage") + 1));
        // Once signed in, 50 is refused only for being lower than 100, while 500 goes through.
        assertFalse(calls.toString().contains("submitSwarmScore"));
        run(() -> result.shareScore(500));
        assertTrue(calls.contains("submitSwarmScore 1 500"));
    }
}
