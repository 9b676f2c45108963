/*
 * Checks both modes' level selects on a first run and with saved progress: which slots open
 * HelpScreen, the goal text sent to the dialog, the page arrows, the leader score built from the
 * stars, and the ways back to the menu.
 */
package com.t4t.jellypets;

import static com.t4t.jellypets.Harness.dialogs;
import static com.t4t.jellypets.Harness.game;
import static com.t4t.jellypets.Harness.prefs;
import static com.t4t.jellypets.Harness.run;
import static com.t4t.jellypets.Harness.screen;
import static com.t4t.jellypets.Harness.tap;
import static com.t4t.jellypets.Harness.tapLevel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class LevelSceneTest {

    @Before
    public void firstRun() throws Exception {
        Harness.reset();
    }

    @Test
    public void aFirstRunOpensLevelOneOnlyAndItsGoalGoesToTheDialog() throws Exception {
        run(() -> game.setScreen(new ColorLevelScene(game)));
        tapLevel(1);
        assertTrue(screen() instanceof ColorLevelScene);
        assertEquals(Collections.emptyList(), dialogs);
        tapLevel(0);
        assertTrue(screen() instanceof HelpScreen);
        assertEquals(Arrays.asList("Score minimum 15 equal jellies in 60 seconds"), dialogs);
    }

    @Test
    public void savedProgressIsReadPerModeAndTheArrowsPage() throws Exception {
        run(() -> {
            Preferences save = Gdx.app.getPreferences("PREFERENCES_FILE_2");
            // Writes 37 states to the colour mode's file: STAR_1 to STAR_3 on slots 0 to 2, 33
            // CLOSE, and OPEN at index 36, the first slot of page 2.
            save.putString("PREFERENCES_SAVE", "[\"STAR_1\",\"STAR_2\",\"STAR_3\"" + String.join("", Collections.nCopies(33, ",\"CLOSE\"")) + ",\"OPEN\"]");
            save.flush();
            game.setScreen(new TimeLevelScene(game));
        });
        // Time mode reads another file, so its slot 1 stays closed despite the STAR_2 above.
        tapLevel(1);
        assertTrue(screen() instanceof TimeLevelScene);
        run(() -> game.setScreen(new ColorLevelScene(game)));
        // Starred slots sum to 1 + 4 + 9 = 14.
        assertEquals(1 + 2 * 2 + 3 * 3, prefs().getInteger("leaderScore"));
        // (220, 60) turns to page 2, whose slot 0 is level 36 with a need of 15 + 2 * 36 = 87.
        tap(220, 60);
        tapLevel(0);
        assertEquals("Score minimum 87 equal jellies in 103 seconds", dialogs.get(0));
        // Key closes HelpScreen back to page 2, where slot 1 is CLOSE.
        Harness.key(Input.Keys.A);
        tapLevel(1);
        assertTrue(screen() instanceof ColorLevelScene);
        // (80, 60) turns back to page 1, where slot 2 holds STAR_3 and opens level 2.
        tap(80, 60);
        tapLevel(2);
        assertEquals("Score minimum 19 equal jellies in 62 seconds", dialogs.get(1));
    }

    @Test
    public void eachArrowSoundsOnEveryTap() throws Exception {
        run(() -> game.setScreen(new ColorLevelScene(game)));
        tap(220, 60);
        tap(220, 60);
        tap(80, 60);
        tap(80, 60);
        // Zero means no arrow tap played a sound already disposed.
        assertEquals(0, Harness.disposedPlays);
    }

    @Test
    public void escapeAndHomeReturnToTheMenu() throws Exception {
        run(() -> game.setScreen(new ColorLevelScene(game)));
        Harness.key(Input.Keys.ESCAPE);
        assertTrue(screen() instanceof MainMenuScreen);
        run(() -> game.setScreen(new TimeLevelScene(game)));
        // (650, 70) is the home point.
        tap(650, 70);
        assertTrue(screen() instanceof MainMenuScreen);
    }
}
