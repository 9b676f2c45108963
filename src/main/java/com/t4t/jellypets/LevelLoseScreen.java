/*
 * Shows the end-of-level result screen. It reads the last score, high score and time from the
 * stored preferences and asks the level settings whether the level was won. Each frame it draws
 * the score lines and a win or time-up banner. Input all goes through one scene2d stage: replay
 * and home buttons, plus a next-level button created only after a win, while a key press on the
 * stage also leaves the screen. initResources builds every resource from the constructor, and hide
 * disposes all of it. Leaderboard work goes through the platform resolver, using two static maps
 * that every instance shares.
 */
package com.t4t.jellypets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.t4t.jellypets.swarm.SwarmUserInfo;

import java.util.HashMap;

public class LevelLoseScreen implements Screen {

    /**
     * Selects which score lines render draws. initResources picks it from the level mode, using
     * DRAW_MODE_DEF when there are no level settings.
     */
    private static final int DRAW_MODE_DEF = 0;
    private static final int DRAW_MODE_ONE_COLOR = 2;
   private static final int DRAW_MODE_SCORE_FOR_TIME = 1;

    private Texture background;
    private Texture leaderboard;

    private OrthographicCamera camera;
    private SpriteBatch batch;
    private int drawMode;
    Preferences prefs;
    int lastScore, highScore;
    GameTimer timer;

    /**
     * Static, so every instance shares it. setScoreList hands it to the platform resolver, and
     * drawLeaderboard reads it by row index 0 to 4.
     */
    private static HashMap<Integer, SwarmUserInfo> topScorePage = new HashMap<Integer, SwarmUserInfo>();
    /**
     * At each row index where it holds an entry, it replaces topScorePage's entry. It is cleared
     * and re-registered after each score submission.
     */
    private static HashMap<Integer, SwarmUserInfo> topScorePageUpdated = new HashMap<Integer, SwarmUserInfo>();
    private Stage stage;
    BitmapFont font, leaderscore;
    private JellyPets game;
    /**
     * Set once in initResources. It decides both the banner image and whether the next-level
     * button exists.
     */
    private boolean isWin = false;
    private int time;
    private Texture winpng, timeuppng;
    private Texture  buttonOff;
    private Texture playAgainTexture, playAgainIsDownTexture, homeTexture, homeIsDownTexture, playNextTexture, playNextIsDownTexture;
    /**
     * One sound for every button, released with the screen.
     */
    private Sound slash;
    private ILevelSettings levelSettings;

    /**
     * initResources runs here, so levelSettings must be assigned first. Null settings give the
     * default draw mode and skip the win check.
     */
    public LevelLoseScreen(JellyPets game, ILevelSettings levelSettings) {
        this.game = game;
        this.levelSettings = levelSettings;
        initResources();
    }

    /**
     * removeSwarmButton clears these once the resolver reports a login.
     */
    Group swarmButtonGroup = new Group();
    Button swarmButton = null;
    InputListener swarmButtonListener = null;

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0,0,0,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        batch.draw(background, 0, 0);
        // Line spacing is twice the font's x-height. With an x-height of 15, the rows land at y
        // 340, 310 and 280 around standardY.
        int lineH = (int)(font.getXHeight() * 2);
        int standardY = 310;

        switch (drawMode){
            case LevelLoseScreen.DRAW_MODE_DEF:
                font.draw(batch, "Current Score : " + lastScore, 50, standardY);
                font.draw(batch, "High Score    : " + highScore, 50, standardY - lineH);
            break;
            case LevelLoseScreen.DRAW_MODE_SCORE_FOR_TIME:
                font.draw(batch, "Need Score    : " + levelSettings.getNeedScore(), 50, standardY + lineH);
                font.draw(batch, "Current Score : " + lastScore, 50, standardY);
            break;
            case  LevelLoseScreen.DRAW_MODE_ONE_COLOR:
                font.draw(batch, "Need Score    : " + levelSettings.getNeedScore(), 50, standardY + lineH);
                // In one-color mode this line prints the need score minus lastScore, so a need of
                // 25 and a lastScore of 20 prints 5.
                font.draw(batch, "Current Score : " + (levelSettings.getNeedScore() - lastScore), 50, standardY);
                font.draw(batch, "Current Time  : " + time , 50, standardY - lineH);
            break;
        }

        // The banner is drawn inside the same begin/end pair, after the text.
        drawWinLose();

        batch.end();
        // The stage draws with its own batch after this one ends, so the buttons appear over the
        // background and banner.
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

    }

    /**
     * Draws into the already begun batch and loads each banner texture lazily. dispose releases
     * whichever banner texture was created.
     */
    private void drawWinLose() {
        // textures are loaded once and reused on later frames
        if(isWin){
            if (winpng == null) {
                winpng = new Texture(Gdx.files.internal("youwin.png"));
            }
            // Centers the image in the 720 by 1200 world using integer division. For example, a
            // 400 by 300 image lands at x (720-400)/2 = 160 and y (1200-300-55)/2 = 422.
            int w = 720 - winpng.getWidth();
            int wTop = w / 2;
            int h =  1200 - winpng.getHeight() - 55;
            int hTop = h / 2;
            batch.draw(winpng, wTop, hTop);
        }else{
            if (timeuppng == null) {
                timeuppng = new Texture(Gdx.files.internal("timeup.png"));
            }
            int w = 720 - timeuppng.getWidth();
            int wTop = w / 2;
            int h =  1200 - timeuppng.getHeight() - 55;
            int hTop = h / 2;
            batch.draw(timeuppng, wTop, hTop);
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {

    }

    /**
     * Every resource is released as soon as the screen is hidden, so this instance must not be
     * rendered again afterwards.
     */
    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // When the first-login flag is set, this resume clears the flag, loads the leaderboard,
        // re-registers topScorePage and removes the login button. Otherwise it only refreshes the
        // user position for the current game mode.
        if (isSwarmLoggedInFirstTime) {
            isSwarmLoggedInFirstTime = false;
            game.getPlatformResolver().loadLeaderBoardAtFirstLogin();
            game.getPlatformResolver().setScoreList(topScorePage, 1);
            removeSwarmButton();
        } else {
            game.getPlatformResolver().setUserPosition(
                    GameProperty.getInstance().getCurrentGameMode());
        }
    }

    @Override
    public void dispose() {
        background.dispose();
        // initResources does not load leaderboard, so it may still be null here.
        if (leaderboard != null) {
            leaderboard.dispose();
        }
        font.dispose();
        leaderscore.dispose();
        playAgainTexture.dispose();
        playAgainIsDownTexture.dispose();
        homeTexture.dispose();
        homeIsDownTexture.dispose();
        // The next button is made only on a win.
        if (playNextTexture != null) {
            playNextTexture.dispose();
            playNextIsDownTexture.dispose();
        }
        slash.dispose();

        if (winpng != null) {
            winpng.dispose();
        }
        if (timeuppng != null) {
            timeuppng.dispose();
        }
        batch.dispose();
        // The stage's actors are cleared before the stage itself is disposed.
        stage.clear();
        stage.dispose();
    }

    private void initResources() {

        // StretchViewport maps the 720x1200 world onto any screen, matching the camera set below,
        // so stage buttons and batch drawing share one coordinate system.
        stage = new Stage(new StretchViewport(720f, 1200f)){
            public boolean keyDown (int keycode) {

                // With settings present and not back to menu, any key replays the same mode.
                // Clearing levelSettings makes the next key press go to the main menu instead.
                if(levelSettings != null && !levelSettings.backToMenu()){
                    if(levelSettings.getMode() == LevelManager.LEVELMOD.SCORE_FOR_TIME){
                        game.setScreen(new TimeLevelScene(game));
                    }else {
                        game.setScreen(new ColorLevelScene(game));
                    }
                    levelSettings = null;

                }else{
                    game.setScreen(new MainMenuScreen(game));
                }

                // Returning false reports the key as unhandled by the stage.
                return false;
            }
        };
        // This timer gates the home and next buttons: their touchUp acts only once
        // getTimeRemaining reaches zero, so taps arriving right after the screen appears do
        // nothing.
        timer = new GameTimer(200L);
        timer.start();

        // Empties the shared top-score map and re-registers it with the resolver before anything
        // draws.
        resetTopScore();
        font = new BitmapFont(Gdx.files.internal("data/gl1.fnt"),
                Gdx.files.internal("data/gl1.png"), false);
        leaderscore = new BitmapFont(Gdx.files.internal("data/gl2.fnt"),
                Gdx.files.internal("data/gl2.png"), false);
        // These preferences also supply lastScore, highScore, timer and the soundOn flag that the
        // buttons check.
        prefs = Gdx.app.getPreferences("My Preferences");
        background = new Texture(Gdx.files.internal("splash.png"));
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 720f, 1200f);

        batch = new SpriteBatch();
        Gdx.input.setInputProcessor(stage);
        slash = Gdx.audio.newSound(Gdx.files.internal("whoosh.mp3"));
        playAgainTexture = new Texture(Gdx.files.internal("replay.png"));
        playAgainIsDownTexture = new Texture(Gdx.files.internal("replay_down.png"));

        final TextureRegionDrawable playAgainTextureRegion = new TextureRegionDrawable(new TextureRegion(playAgainTexture));
        final TextureRegionDrawable playAgainTextureRegionDown = new TextureRegionDrawable(new TextureRegion(playAgainIsDownTexture));

        Button playAgain = new Button(playAgainTextureRegion,playAgainTextureRegionDown);

        // Puts replay at the bottom right with a 50-unit margin. A 150-wide texture gives x = 720
        // - 150 - 50 = 520, with y fixed at 40.
        int sPX = 720 - playAgainTexture.getWidth() - 50;
        int sPY = 40;

        playAgain.setPosition(sPX,sPY);
        playAgain.addListener(new InputListener(){
            // scene2d delivers the matching touchUp to this listener only because touchDown
            // returns true. The sound plays only when soundOn is true.
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(prefs.getBoolean("soundOn"))
                    slash.play();

                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Passes the current levelSettings, which is null once a key press or a home tap
                // has cleared it.
                game.setScreen(new HelpScreen(game, levelSettings));
            }

        });
        stage.addActor(playAgain);

        homeTexture = new Texture(Gdx.files.internal("home.png"));
        homeIsDownTexture = new Texture(Gdx.files.internal("home_down.png"));

        final TextureRegionDrawable homeTextureRegion = new TextureRegionDrawable(new TextureRegion(homeTexture));
        final TextureRegionDrawable homeTextureRegionDown = new TextureRegionDrawable(new TextureRegion(homeIsDownTexture));

        Button home = new Button(homeTextureRegion,homeTextureRegionDown);

        sPX =  50;
        sPY = 40;

        home.setPosition(sPX,sPY);
        home.addListener(new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(prefs.getBoolean("soundOn"))
                    slash.play();

                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Ignored until the timer runs out. With no settings, or settings asking for the
                // menu, it opens the main menu. Otherwise it restarts the same mode's level scene
                // and clears levelSettings.
                if(timer.getTimeRemaining() <= 0) {

                    if(levelSettings == null || levelSettings.backToMenu()){
                        game.setScreen(new MainMenuScreen(game));
                    }else {

                        if(levelSettings.getMode() == LevelManager.LEVELMOD.SCORE_FOR_TIME)
                            game.setScreen(new TimeLevelScene(game));
                        else
                            game.setScreen(new ColorLevelScene(game));
                        levelSettings = null;
                    }
                }
            }

        });
        stage.addActor(home);
        // getInteger returns 0 for a missing key, so with nothing stored the scores and time all
        // read as zero.
        lastScore = prefs.getInteger("lastScore");
        highScore = prefs.getInteger("highScore");
        time = prefs.getInteger("timer");
        isWin = false;


        // The win check runs only here, once per screen. Both mode branches pass the same
        // arguments to iWin and differ only in draw mode.
        if(levelSettings == null){
            drawMode = DRAW_MODE_DEF;
        }else{
            if (levelSettings.getMode() == LevelManager.LEVELMOD.SCORE_FOR_TIME) {
                drawMode = DRAW_MODE_SCORE_FOR_TIME;
                isWin = levelSettings.iWin(lastScore, time);
            }else {
                drawMode = DRAW_MODE_ONE_COLOR;
                isWin = levelSettings.iWin(lastScore, time);
            }

        }
        if(isWin) {

            playNextTexture = new Texture(Gdx.files.internal("play_next.png"));
            playNextIsDownTexture = new Texture(Gdx.files.internal("play_next_down.png"));

            final TextureRegionDrawable playNextTextureRegion = new TextureRegionDrawable(new TextureRegion(playNextTexture));
            final TextureRegionDrawable playNextTextureRegionDown = new TextureRegionDrawable(new TextureRegion(playNextIsDownTexture));

            Button playNext = new Button(playNextTextureRegion, playNextTextureRegionDown);

            // Centers the next button horizontally between home and replay. A 200-wide drawable
            // gives x = 360 - 100 = 260, at the same y of 40.
            float nextX = 720 / 2f - playNextTextureRegion.getMinWidth() / 2f;
            sPY = 40;

            playNext.setPosition(nextX, sPY);
            playNext.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (prefs.getBoolean("soundOn"))
                        slash.play();

                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if(timer.getTimeRemaining() <= 0) {
                        // With LevelManager's settings, loadNextLevel increments the shared level
                        // count and returns the same object before HelpScreen gets it.
                        game.setScreen(new HelpScreen(game, levelSettings.loadNextLevel()));
                    }
                }

            });
            stage.addActor(playNext);
        }
        game.getPlatformResolver().showFullPageAds();
        Gdx.input.setInputProcessor(stage);
        // The back key is not caught, so the system handles it rather than the stage.
        Gdx.input.setCatchBackKey(false);
    }

    /**
     * Acts only when the resolver reports a login, and tolerates either field being null.
     */
    private void removeSwarmButton() {
        if (game.getPlatformResolver().isSwarmLogin()) {
            if (swarmButton != null) {
                swarmButton.clear();
            }
            if (swarmButtonGroup != null) {
                swarmButtonGroup.clear();
            }
        }
    }

    /**
     * Submits newScore for the current game mode only when logged in and either no player
     * information exists or its stored score is lower. With a stored 1200, a new 1500 is sent but
     * another 1200 is not. Each submission empties the updated map and re-registers it.
     */
    public void shareScore(int newScore) {
        System.out.println("shareScore ");
       SwarmUserInfo playerInformation = game.getPlatformResolver().getPlayerInformation();
        if (game.getPlatformResolver().isSwarmLogin()) {
            if (playerInformation == null) {
                int gameMode = GameProperty.getInstance().getCurrentGameMode();
                game.getPlatformResolver().submitSwarmScore(gameMode, newScore);
                resetUpdatedScore();
            } else if (playerInformation._score < newScore) {
                int gameMode = GameProperty.getInstance().getCurrentGameMode();
                game.getPlatformResolver().submitSwarmScore(gameMode, newScore);
                resetUpdatedScore();
            }
        }

    }

    /**
     * Empties the shared updated-score map and hands it back to the resolver.
     */
    private void resetUpdatedScore(){
        topScorePageUpdated.clear();
        game.getPlatformResolver().setScoreList(topScorePageUpdated, 1);
    }
    /**
     * Empties the shared top-score map and hands it back to the resolver. initResources calls this
     * before any drawing.
     */
    public void resetTopScore(){
        topScorePage.clear();
        game.getPlatformResolver().setScoreList(topScorePage, 1);
    }

    private boolean isSwarmLoggedInFirstTime = false;
    boolean isPlayerDataLoaded = false;
    /**
     * Requests the user position at most once per instance. The flag stays set even if no position
     * comes back.
     */
    private void loadPlayerDataAtFirstLogin(){
        if(!isPlayerDataLoaded){
            isPlayerDataLoaded = true;
            game.getPlatformResolver().setUserPosition(
                    GameProperty.getInstance().getCurrentGameMode());
        }

    }
    boolean  isTopPlayerDataLoaded = false;
    /**
     * Asks the resolver to set up the scoreboard for the current mode while isTopPlayerDataLoaded
     * is false. Then it re-registers both score maps empty.
     */
    private void loadTopPlayerDataAtFirstLogin(){
        if(!isTopPlayerDataLoaded){
            game.getPlatformResolver().initLeaderScoreboard(
                    GameProperty.getInstance().getCurrentGameMode());
        }
        resetTopScore();
        resetUpdatedScore();
    }
    /**
     * Hands the stored high score for the current mode to the resolver before opening the login
     * page.
     */
    public void showLogin(){
        int gameMode = GameProperty.getInstance().getCurrentGameMode();
        game.getPlatformResolver().setScore(gameMode, highScore);
        game.getPlatformResolver().showSwarmLoginPage();
    }
    /**
     * Must run between batch.begin and batch.end, and draws only when logged in. The panel is
     * centered horizontally, with its bottom at 1200 minus its height minus 180. The player's
     * position is drawn when positive and requested otherwise. Up to five rows follow, each lower
     * by twice the font x-height, with rank, score and name at x offsets 0, 50 and 192.
     */
    private void drawLeaderboard(BitmapFont font, BitmapFont leaderscore) {
        if (game.getPlatformResolver().isSwarmLogin()) {
            removeSwarmButton();
            int w = 720 - leaderboard.getWidth();
            int wTop = w / 2;
            int h = 1200 - leaderboard.getHeight() - 55 - 125;
            int hTop = h;

            batch.draw(leaderboard, wTop, hTop);

            Vector2 playerNameOrigin = new Vector2(wTop + 60, 870);
            Vector2 scoreOrigin = new Vector2(wTop + 45, 862);
            int offset = (int) (font.getXHeight() * 2);

            int position = game.getPlatformResolver().getUserPosition();
            if (position > 0) {
                resetUpdatedScore();
                int x = wTop + 450;
                int y = hTop + 95;
                font.draw(batch, "" + position, x, y);
            }else {
                loadPlayerDataAtFirstLogin();
            }

            if (topScorePage.size() > 0){
                for (int i = 0; (i < topScorePage.size()) && (i < 5); i++) {
                    SwarmUserInfo playerInfo = topScorePage.get(i);
                    // The updated map's entry is used only when that map holds more than i
                    // entries. A null entry leaves its row blank.
                    if (topScorePageUpdated.size() > i) {
                        playerInfo = topScorePageUpdated.get(i);
                    }
                    if(playerInfo != null){
                        leaderscore.draw(batch, "" + playerInfo._rank, (int) scoreOrigin.x, (int) scoreOrigin.y - i * offset);
                        leaderscore.draw(batch, "" + playerInfo._score, (int) scoreOrigin.x + 50, (int) scoreOrigin.y - i * offset);
                        leaderscore.draw(batch, "" + playerInfo._username, (int) scoreOrigin.x + 192, (int) scoreOrigin.y - i
                                * offset);
                    }



                }
            }else {
                loadTopPlayerDataAtFirstLogin();
            }

        }
    }

}
