/*
 * Drives the game from a first run and checks the main menu end to end. It covers the saved
 * defaults, the three toggles and how dim each one looks, the falling jellies and the buttons that
 * call the platform. It also makes a full trip through the other screens and back to the menu.
 * Taps and pixel reads use one 720 by 1200 layout. Each test begins with Harness.reset().
 */
package com.t4t.jellypets;

import static com.t4t.jellypets.Harness.calls;
import static com.t4t.jellypets.Harness.game;
import static com.t4t.jellypets.Harness.onRender;
import static com.t4t.jellypets.Harness.prefs;
import static com.t4t.jellypets.Harness.run;
import static com.t4t.jellypets.Harness.screen;
import static com.t4t.jellypets.Harness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class MainMenuScreenTest {

    /**
     * The three toggles sit on one row at y 100, 200 apart.
     */
    private static final float TOGGLE_Y = 100;
    private static final float MUSIC_X = 160, SOUND_X = 360, VIBRATE_X = 560;

    @Before
    public void firstRun() throws Exception {
        Harness.reset();
    }

    @Test
    public void startOpensTheMainMenuWithTheFirstRunDefaults() throws Exception {
        run(() -> game.create());
        assertTrue(screen() instanceof MainMenuScreen);
        assertTrue(calls.contains("loadSwarmAtInitial"));
        assertTrue(prefs().getBoolean("soundOn"));
        assertTrue(prefs().getBoolean("musicOn"));
        assertTrue(prefs().contains("vibrateOn"));
        assertFalse(prefs().getBoolean("vibrateOn"));
        assertTrue(prefs().contains("highScore"));
        // The name keeps the interface's spelling, and the count must be exactly one, not merely
        // present.
        assertEquals(1, Collections.frequency(Harness.startCalls, "initaializeAds"));
    }

    @Test
    public void eachToggleFlipsItsPrefKeepsItAndTheOffOverlayFollowsIt() throws Exception {
        // On a first run music is on, so its toggle reads bright (above 150); vibration is off, so
        // its off overlay darkens it below 120.
        assertTrue(brightnessAfterNewMenu(MUSIC_X) > 150);
        assertTrue(brightnessAfterNewMenu(VIBRATE_X) < 120);
        tap(MUSIC_X, TOGGLE_Y);
        tap(SOUND_X, TOGGLE_Y);
        tap(VIBRATE_X, TOGGLE_Y);
        assertFalse(prefs().getBoolean("musicOn"));
        assertFalse(prefs().getBoolean("soundOn"));
        assertTrue(prefs().getBoolean("vibrateOn"));
        // Each reading builds a new menu, so these checks show the overlays follow the stored
        // prefs, not state left on the old screen.
        assertTrue(brightnessAfterNewMenu(MUSIC_X) < 120);
        assertTrue(brightnessAfterNewMenu(SOUND_X) < 120);
        assertTrue(brightnessAfterNewMenu(VIBRATE_X) > 150);
        // Rebuilding the menu three times left musicOn as it was; one more tap turns it back on.
        assertFalse(prefs().getBoolean("musicOn"));
        tap(MUSIC_X, TOGGLE_Y);
        assertTrue(prefs().getBoolean("musicOn"));
    }

    /** Builds the menu again, draws one frame and reads the brightest channel at a toggle's centre. */
    private int brightnessAfterNewMenu(final float x) throws Exception {
        return onRender(() -> {
            game.setScreen(new MainMenuScreen(game));
            game.render();
            ByteBuffer pixel = BufferUtils.newByteBuffer(4);
            // Scales the layout point to the real back buffer: for example, x 160 on a
            // 1440-pixel-wide buffer reads column 320. glReadPixels counts rows from the bottom of
            // the buffer.
            Gdx.gl.glReadPixels((int) (x * Gdx.graphics.getBackBufferWidth() / 720),
                    (int) (TOGGLE_Y * Gdx.graphics.getBackBufferHeight() / 1200), 1, 1,
                    GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixel);
            // Masking with 0xff turns each signed byte into 0 to 255, and taking the brightest of
            // R, G and B makes the check work whatever the toggle's colour.
            return Math.max(pixel.get(0) & 0xff, Math.max(pixel.get(1) & 0xff, pixel.get(2) & 0xff));
        });
    }

    @Test
    public void jelliesSpawnAndFall() throws Exception {
        final MainMenuScreen menu = (MainMenuScreen) screen();
        // The first jelly is expected within 1300 ms. That same actor's y must drop over the next
        // 500 ms, since scene2d's y grows upward, and by then a second jelly must exist.
        Thread.sleep(1300);
        Actor first = onRender(() -> menu.blockAnimGroup.getChildren().first());
        float y = onRender(() -> first.getY());
        Thread.sleep(500);
        assertTrue(onRender(() -> first.getY()) < y);
        assertTrue(onRender(() -> menu.blockAnimGroup.getChildren().size) >= 2);
    }

    @Test
    public void playOpensTheOneColourLevelSelect() throws Exception {
        tap(360, 530);
        assertTrue(screen() instanceof ColorLevelScene);
    }

    @Test
    public void leaderboardAndMoreAppsReachThePlatform() throws Exception {
        tap(360, 370);
        tap(360, 210);
        assertTrue(calls.contains("onScoreClick"));
        assertTrue(calls.contains("onMoreAppsClick"));
    }

    @Test
    public void aRoundTripThroughEveryScreenReleasesWhatEachLoaded() throws Exception {
        // Counts of managed textures and live sounds are taken on the menu. They must match again
        // after the trip through level select, help, two plays, the result screen and home, so
        // every screen on the way must release what it loaded.
        int textures = onRender(Texture::getNumManagedTextures);
        int sounds = Harness.liveSounds.size();
        tap(360, 530);
        Harness.tapLevel(0);
        Harness.key(Input.Keys.SPACE);
        Harness.tapLevel(0);
        tap(Harness.HELP_START[0], Harness.HELP_START[1]);
        Harness.finish((PlayScreen) screen(), 0, 30);
        Thread.sleep(250);
        tap(Harness.RESULT_NEXT[0], Harness.RESULT_NEXT[1]);
        tap(Harness.HELP_START[0], Harness.HELP_START[1]);
        Harness.finish((PlayScreen) screen(), 5, 0);
        Thread.sleep(250);
        tap(Harness.RESULT_HOME[0], Harness.RESULT_HOME[1]);
        tap(650, 70);
        assertTrue(screen() instanceof MainMenuScreen);
        assertEquals(textures, (int) onRender(Texture::getNumManagedTextures));
        assertEquals(sounds, Harness.liveSounds.size());
    }

    @Test
    public void backAsksToExitAndTheResumeAfterItShowsOneAd() throws Exception {
        final MainMenuScreen menu = (MainMenuScreen) screen();
        Harness.key(Input.Keys.BACK);
        assertTrue(calls.contains("onExitClick"));
        // Two resumes in a row after one exit request must show exactly one full-page ad, so only
        // the first resume shows it.
        run(() -> {
            menu.resume();
            menu.resume();
        });
        assertEquals(1, Collections.frequency(calls, "showFullPageAds"));
    }
}
