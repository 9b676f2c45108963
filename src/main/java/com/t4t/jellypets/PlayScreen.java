package com.t4t.jellypets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * The game: an 8x8 board of jellies in the lower part of the 720x1200 stage. A touch picks a
 * jelly and a touch on a neighbour swaps the two; runs of three or more clear, the jellies above
 * fall and new ones fill the top. In score-for-time mode each cleared jelly scores, in one-colour
 * mode each cleared jelly of the target colour lowers the count still to collect. When the clock
 * or the count reaches 0 the result goes to the prefs and LevelLoseScreen opens.
 */
public class PlayScreen implements Screen {

    static final int SIZE = 8;
    static final int CELL = 90;
    static final int BOARD_Y = 100;
    private static final int POINTS_PER_JELLY = 50;
    private static final float SUPER_TIME_SECONDS = 5f;

    private final JellyPets game;
    private final ILevelSettings levelSettings;
    final COLOURS needColor;
    private final boolean oneColour;
    private final Stage stage;
    private final OrthographicCamera camera;
    private final SpriteBatch batch;
    private final Preferences prefs;
    private final Texture background;
    private final Texture[] jellyImages;
    private final BitmapFont font;
    private final Sound slash;
    private final Music music;

    /**
     * board[x][y], y = 0 the bottom row; null only for a cell cleared and not yet refilled.
     */
    COLOURS[][] board = new COLOURS[SIZE][SIZE];
    /**
     * Points in score-for-time mode, the jellies still to collect in one-colour mode.
     */
    int score;
    float timeLeft;
    private int selectedX = -1, selectedY;

    public PlayScreen(JellyPets game, ILevelSettings levelSettings, COLOURS needColor) {
        this.game = game;
        this.levelSettings = levelSettings;
        this.needColor = needColor;
        oneColour = levelSettings.getMode() == LevelManager.LEVELMOD.ONE_COLOR;
        GameProperty.getInstance().setCurrentGame(oneColour ? GameProperty.COUNT_MODE : GameProperty.TIME_MODE);
        score = oneColour ? levelSettings.getNeedScore() : 0;
        timeLeft = levelSettings.getStartTime();

        // A touch is turned into a board cell here, so the board needs no actors.
        stage = new Stage(new StretchViewport(720, 1200)) {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                Vector2 point = screenToStageCoordinates(new Vector2(screenX, screenY));
                if (point.y >= BOARD_Y) {
                    touch((int) (point.x / CELL), (int) ((point.y - BOARD_Y) / CELL));
                }
                return true;
            }
        };
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 720, 1200);
        batch = new SpriteBatch();
        prefs = Gdx.app.getPreferences("My Preferences");
        background = new Texture(Gdx.files.internal("background.png"));
        // Indexed by COLOURS ordinal, each texture named after its constant.
        jellyImages = new Texture[COLOURS.values().length];
        for (COLOURS colour : COLOURS.values()) {
            jellyImages[colour.ordinal()] = new Texture(Gdx.files.internal(colour.name() + ".png"));
        }
        font = new BitmapFont(Gdx.files.internal("data/main_font.fnt"), Gdx.files.internal("data/main_font.png"), false);
        slash = Gdx.audio.newSound(Gdx.files.internal("whoosh.mp3"));
        music = Gdx.audio.newMusic(Gdx.files.internal("music.mp3"));

        // Filled cell by cell, each plain colour drawn again while it would make a run of three.
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                do {
                    board[x][y] = randomColour();
                } while (runLength(x, y, 1, 0) >= 3 || runLength(x, y, 0, 1) >= 3);
            }
        }
        Gdx.input.setInputProcessor(stage);
    }

    private void touch(int x, int y) {
        if (x >= SIZE || y >= SIZE) {
            return;
        }
        if (prefs.getBoolean("soundOn")) {
            slash.play();
        }
        boolean cleared = false;
        if (!isPlain(board[x][y])) {
            fire(x, y);
            cleared = true;
        } else if (selectedX >= 0 && Math.abs(selectedX - x) + Math.abs(selectedY - y) == 1) {
            swap(selectedX, selectedY, x, y);
            cleared = clearRuns();
            if (!cleared) {
                swap(selectedX, selectedY, x, y);
            }
        } else {
            selectedX = x;
            selectedY = y;
            return;
        }
        selectedX = -1;
        if (cleared) {
            if (prefs.getBoolean("vibrateOn")) {
                Gdx.input.vibrate(100);
            }
            fallAndRefill();
        }
    }

    private void swap(int x1, int y1, int x2, int y2) {
        COLOURS jelly = board[x1][y1];
        board[x1][y1] = board[x2][y2];
        board[x2][y2] = jelly;
    }

    /**
     * A super jelly clears its row, its column or both, or adds to the clock, and clears itself.
     */
    private void fire(int x, int y) {
        COLOURS jelly = board[x][y];
        if (jelly == COLOURS.SUPER_TIME) {
            timeLeft += SUPER_TIME_SECONDS;
        }
        for (int i = 0; i < SIZE; i++) {
            if (jelly == COLOURS.SUPER_HORIZONTAL || jelly == COLOURS.SUPER_2WAYS) {
                clear(i, y);
            }
            if (jelly == COLOURS.SUPER_VERTICAL || jelly == COLOURS.SUPER_2WAYS) {
                clear(x, i);
            }
        }
        clear(x, y);
    }

    private void clear(int x, int y) {
        if (board[x][y] == null) {
            return;
        }
        if (!oneColour) {
            score += POINTS_PER_JELLY;
        } else if (board[x][y] == needColor && score > 0) {
            score--;
        }
        board[x][y] = null;
    }

    /**
     * Clears every run of three or more equal plain jellies and returns whether there was one. A
     * row run and a column run that cross leave SUPER_TIME at the crossing; a run crossing no
     * other leaves, at its first cell, SUPER_HORIZONTAL or SUPER_VERTICAL for four and
     * SUPER_2WAYS for five or more.
     */
    private boolean clearRuns() {
        int[][] across = new int[SIZE][SIZE];
        int[][] down = new int[SIZE][SIZE];
        boolean found = false;
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                across[x][y] = runLength(x, y, 1, 0);
                down[x][y] = runLength(x, y, 0, 1);
                found |= across[x][y] >= 3 || down[x][y] >= 3;
            }
        }
        if (!found) {
            return false;
        }
        COLOURS[][] made = new COLOURS[SIZE][SIZE];
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                if (across[x][y] >= 3 && down[x][y] >= 3) {
                    made[x][y] = COLOURS.SUPER_TIME;
                } else {
                    made[x][y] = superOfRun(x, y, 1, 0, across, down, COLOURS.SUPER_HORIZONTAL);
                    if (made[x][y] == null) {
                        made[x][y] = superOfRun(x, y, 0, 1, down, across, COLOURS.SUPER_VERTICAL);
                    }
                }
            }
        }
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                if (across[x][y] >= 3 || down[x][y] >= 3) {
                    clear(x, y);
                    board[x][y] = made[x][y];
                }
            }
        }
        return true;
    }

    /**
     * The super jelly left by the run of four or more that starts at (x, y) in direction (dx, dy),
     * or null when no such run starts there or it crosses a run the other way.
     */
    private COLOURS superOfRun(int x, int y, int dx, int dy, int[][] lengths, int[][] crossing, COLOURS ofFour) {
        int length = lengths[x][y];
        if (length < 4 || (x >= dx && y >= dy && board[x - dx][y - dy] == board[x][y])) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            if (crossing[x + i * dx][y + i * dy] >= 3) {
                return null;
            }
        }
        return length == 4 ? ofFour : COLOURS.SUPER_2WAYS;
    }

    /**
     * Length of the line of equal plain jellies through (x, y) along (dx, dy), 0 for a super
     * jelly or an empty cell.
     */
    private int runLength(int x, int y, int dx, int dy) {
        if (!isPlain(board[x][y])) {
            return 0;
        }
        int length = 1;
        for (int i = x + dx, j = y + dy; i < SIZE && j < SIZE && board[i][j] == board[x][y]; i += dx, j += dy) {
            length++;
        }
        for (int i = x - dx, j = y - dy; i >= 0 && j >= 0 && board[i][j] == board[x][y]; i -= dx, j -= dy) {
            length++;
        }
        return length;
    }

    /**
     * The jellies fall into the cleared cells, new ones fill the top, and the runs this makes
     * clear in turn until none is left.
     */
    private void fallAndRefill() {
        do {
            for (int x = 0; x < SIZE; x++) {
                int to = 0;
                for (int y = 0; y < SIZE; y++) {
                    if (board[x][y] != null) {
                        board[x][to++] = board[x][y];
                    }
                }
                for (; to < SIZE; to++) {
                    board[x][to] = randomColour();
                }
            }
        } while (clearRuns());
    }

    private static boolean isPlain(COLOURS jelly) {
        return jelly != null && jelly.ordinal() < 5;
    }

    private static COLOURS randomColour() {
        return COLOURS.values()[MathUtils.random(4)];
    }

    /**
     * Whole seconds on the clock, as shown and as written to the prefs.
     */
    private int secondsLeft() {
        return Math.max(0, MathUtils.ceil(timeLeft));
    }

    private void end() {
        int shownScore = oneColour ? levelSettings.getNeedScore() - score : score;
        prefs.putInteger("lastScore", score);
        prefs.putInteger("highScore", Math.max(prefs.getInteger("highScore"), shownScore));
        prefs.putInteger("timer", secondsLeft());
        prefs.flush();
        LevelLoseScreen result = new LevelLoseScreen(game, levelSettings);
        if (!oneColour) {
            result.shareScore(score);
        }
        game.setScreen(result);
    }

    @Override
    public void render(float delta) {
        timeLeft -= delta;
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.draw(background, 0, 0);
        font.draw(batch, "Time: " + secondsLeft(), 40, 1130);
        if (oneColour) {
            batch.draw(jellyImages[needColor.ordinal()], 40, 880);
            font.draw(batch, "" + score, 160, 950);
        } else {
            font.draw(batch, "Score: " + score, 40, 1030);
        }
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                // The picked jelly is drawn darker.
                float shade = x == selectedX && y == selectedY ? 0.5f : 1f;
                batch.setColor(shade, shade, shade, 1f);
                batch.draw(jellyImages[board[x][y].ordinal()], x * CELL, BOARD_Y + y * CELL);
            }
        }
        batch.setColor(1f, 1f, 1f, 1f);
        batch.end();
        if (timeLeft <= 0 || (oneColour && score == 0)) {
            end();
        }
    }

    @Override
    public void show() {
        if (prefs.getBoolean("musicOn")) {
            music.setLooping(true);
            music.play();
        }
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        music.stop();
        music.dispose();
        slash.dispose();
        for (Texture texture : jellyImages) {
            texture.dispose();
        }
        background.dispose();
        font.dispose();
        batch.dispose();
        stage.dispose();
    }
}
