/*
 * Checks the help screen between the one-colour level select and play: its start point opens a
 * PlayScreen for level 1, and a key goes back to the level select.
 */
package com.t4t.jellypets;

import static com.t4t.jellypets.Harness.game;
import static com.t4t.jellypets.Harness.run;
import static com.t4t.jellypets.Harness.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import org.junit.Before;
import org.junit.Test;

public class HelpScreenTest {

    @Before
    public void firstRun() throws Exception {
        Harness.reset();
    }

    @Test
    public void startOpensThePlayScreenWithTheShownLevel() throws Exception {
        PlayScreen play = Harness.playFirstLevel(false);
        // In one-colour mode score holds the count still to collect, so it starts at level 1's
        // need of 15.
        assertEquals(15, play.score);
        assertEquals(60, play.timeLeft, 1);
        assertTrue(play.needColor.ordinal() < 5);
    }

    @Test
    public void aKeyReturnsToTheLevelSelect() throws Exception {
        run(() -> game.setScreen(new ColorLevelScene(game)));
        Harness.tapLevel(0);
        Harness.key(Input.Keys.SPACE);
        assertTrue(screen() instanceof ColorLevelScene);
    }
}
