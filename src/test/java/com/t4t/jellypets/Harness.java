package com.t4t.jellypets;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.audio.mock.MockAudio;
import com.badlogic.gdx.backends.lwjgl3.audio.mock.MockSound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t4t.jellypets.desktop.DesktopLauncher;
import com.t4t.jellypets.desktop.StandInPlatformResolver;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the real window once for all tests, JellyPets on the desktop launcher's configuration and
 * classes with its prefs in a temporary folder, and runs steps on the render thread. Touches and
 * keys go to Gdx.input's processor as a player's would.
 */
final class Harness {

    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** What reached the platform while the game started. */
    static final List<String> startCalls = new ArrayList<String>();
    static final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
    static final RecordingPlatform platform = new RecordingPlatform();
    static JellyPets game;
    /** The game's sounds not yet disposed, and how often a disposed one was played. */
    static final Set<Sound> liveSounds = new HashSet<Sound>();
    static int disposedPlays;

    /** The stand-in platform, recording what reaches it; Back does not end the test run. */
    static class RecordingPlatform extends StandInPlatformResolver {
        @Override
        protected void print(String line) {
            calls.add(line);
            super.print(line);
        }

        @Override
        public void onExitClick() {
            print("onExitClick");
        }

        void reset() {
            calls.clear();
            signedIn = false;
            bestScores.clear();
        }
    }

    /** Counts the sounds the screens make, play and dispose; the files are not read. */
    static class CountingAudio extends MockAudio {
        @Override
        public Sound newSound(FileHandle file) {
            Sound sound = new MockSound() {
                @Override
                public long play() {
                    if (!liveSounds.contains(this)) {
                        disposedPlays++;
                    }
                    return 0;
                }

                @Override
                public void dispose() {
                    liveSounds.remove(this);
                }
            };
            liveSounds.add(sound);
            return sound;
        }
    }

    static synchronized void start() throws Exception {
        if (game != null) {
            return;
        }
        File prefsDir = java.nio.file.Files.createTempDirectory("jellypets-prefs").toFile();
        final Lwjgl3ApplicationConfiguration config = DesktopLauncher.configuration();
        config.setPreferencesConfig(prefsDir.getAbsolutePath() + File.separator, Files.FileType.Absolute);
        final JellyPets jellyPets = new JellyPets(platform, new DesktopLauncher() {
            @Override
            public void showDialog(String message) {
                dialogs.add(message);
                super.showDialog(message);
            }
        });
        Thread thread = new Thread(() -> new Lwjgl3Application(jellyPets, config), "render");
        thread.setDaemon(true);
        thread.start();
        long deadline = System.currentTimeMillis() + 20000;
        while (jellyPets.getScreen() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        startCalls.addAll(calls);
        game = jellyPets;
        run(() -> Gdx.audio = new CountingAudio());
    }

    /** A first run: empty prefs, page 1 of the level select, the main menu shown. */
    static void reset() throws Exception {
        start();
        run(() -> {
            game.setScreen(null);
            for (String name : new String[] {"My Preferences", "PREFERENCES_FILE", "PREFERENCES_FILE_2"}) {
                Preferences prefs = Gdx.app.getPreferences(name);
                prefs.clear();
                prefs.flush();
            }
            try {
                Field page = LevelScene.class.getDeclaredField("currentPage");
                page.setAccessible(true);
                page.setInt(null, 1);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            game.setScreen(new MainMenuScreen(game));
        });
        platform.reset();
        dialogs.clear();
        disposedPlays = 0;
    }

    static <T> T onRender(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<T>(step);
        Gdx.app.postRunnable(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static void run(Runnable step) throws Exception {
        onRender(Executors.callable(step));
    }

    static Object screen() {
        return game.getScreen();
    }

    static Preferences prefs() {
        return Gdx.app.getPreferences("My Preferences");
    }

    /** A touch at a point of the 720x1200 virtual screen. */
    static void tap(final float x, final float y) throws Exception {
        run(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            Vector2 point = ((Stage) input).stageToScreenCoordinates(new Vector2(x, y));
            input.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
            input.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        });
    }

    static void key(final int keycode) throws Exception {
        run(() -> Gdx.input.getInputProcessor().keyDown(keycode));
    }

    /** Taps slot 0 to 35 of the level select's page. */
    static void tapLevel(int slot) throws Exception {
        tap(130 + 160 * (slot % 4), 995 - 102 * (slot / 4));
    }

    static final float[] HELP_START = {360, 200};
    static final float[] RESULT_HOME = {100, 90};
    static final float[] RESULT_NEXT = {360, 90};
    static final float[] RESULT_REPLAY = {570, 90};

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!onRender(condition)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Ends a game with this score (or count still to collect) and clock, and waits for the result. */
    static LevelLoseScreen finish(final PlayScreen play, final int score, final float timeLeft) throws Exception {
        run(() -> {
            play.score = score;
            play.timeLeft = timeLeft;
        });
        waitFor(() -> screen() instanceof LevelLoseScreen);
        return (LevelLoseScreen) screen();
    }

    /** The level states a level select saved under its file name. */
    static List<LEVELS_STATE> savedStates(String file) throws Exception {
        String json = onRender(() -> Gdx.app.getPreferences(file).getString("PREFERENCES_SAVE"));
        return new Gson().fromJson(json, new TypeToken<List<LEVELS_STATE>>() { }.getType());
    }

    /** Opens level 1 of a level select and starts it from HelpScreen, as a player would. */
    static PlayScreen playFirstLevel(final boolean scoreForTime) throws Exception {
        run(() -> game.setScreen(scoreForTime ? new TimeLevelScene(game) : new ColorLevelScene(game)));
        tapLevel(0);
        tap(HELP_START[0], HELP_START[1]);
        return (PlayScreen) screen();
    }
}
