/*
 * Builds and runs the main menu: a 720 by 1200 stage holds the play, score, more-apps, music,
 * sound and vibrate buttons. A sprite batch with a matching camera draws the background before the
 * stage, then draws the button_off texture over each toggle whose preference is false. The toggles
 * and score fields live in libGDX Preferences, which both the button listeners and render read.
 * render also spawns falling coloured blocks through createRandomAnimActor on a timer. The back
 * key sets isAfterExit, which stops stage updates until resume shows a full-page ad; hide disposes
 * everything, so a fresh instance is needed once another screen replaces this one.
 */
package com.t4t.jellypets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Vector;

public class MainMenuScreen implements Screen {
    private Texture background;
    private Texture buttonOff;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private JellyPets game;
    private Stage stage;
    private Preferences prefs;
    /**
     * Counts down the wait between block spawns; it is set to null after each spawn so the next
     * call to createRandomAnimActor starts a new one.
     */
    private GameTimer timer;
    private static final int SCORE_TIME = 30;
    /**
     * Positions in the 720 by 1200 world, computed in initResources from texture sizes; the Off
     * pairs place the overlay that render draws over disabled toggles.
     */
    int startButtonPosX, startButtonPosY;
    int musicButtonPosX, musicButtonPosY;
    int soundButtonPosX, soundButtonPosY;
    int vibrateButtonPosX, vibrateButtonPosY;
    int musicButtonOffPosX, musicButtonOffPosY;
    int soundButtonOffPosX, soundButtonOffPosY;
    int vibrateButtonOffPosX, vibrateButtonOffPosY;
    /**
     * Set by the back key; while true render draws only the background, and resume clears it after
     * asking for a full-page ad.
     */
    private Boolean isAfterExit = false;
    private Texture[] blockImages;
    private Skin skin;
    /**
     * One sound for every button, released with the screen.
     */
    private Sound slash;
    /**
     * Blocks whose fall has ended; createRandomAnimActor removes each of them from blockAnimGroup
     * on every call.
     */
    Vector<Image> fallingAnimSet = new Vector<Image>();
    /**
     * Parent of all falling blocks, added to the stage when a block spawns.
     */
    Group blockAnimGroup = new Group();

    public MainMenuScreen(final JellyPets game) {
        this.game=game;
        // The stretch viewport scales the fixed 720 by 1200 world to any screen, matching the
        // camera set in initResources so batch drawing and stage actors share coordinates.
        stage = new Stage(new StretchViewport(720, 1200)) {
            @Override
            public boolean keyDown (int keycode) {
                if (keycode == Input.Keys.BACK) {
                    isAfterExit = true;
                    game.getPlatformResolver().onExitClick();
                }
                // Returning false leaves the key event unhandled by the stage after the exit path
                // has been started.
                return false;
            }
        };

        // The stage must be the input processor for its button listeners and the keyDown override
        // to receive events.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(false);
        initResources();
    }

    private void initResources() {
        game.getPlatformResolver().loadSwarmAtInitial();
        this.camera = new OrthographicCamera();
        camera.setToOrtho(false, 720, 1200);
        this.batch = new SpriteBatch();
        background = new Texture(Gdx.files.internal("splash.png"));
        prefs = Gdx.app.getPreferences("My Preferences");
        // Each preference gets its default only when absent, so earlier choices survive restarts:
        // sound and music start on, vibrate off, and all three scores at 0.
        if (!prefs.contains("soundOn")) {
            prefs.putBoolean("soundOn", true);
            prefs.flush();
        }
        if (!prefs.contains("musicOn")) {
            prefs.putBoolean("musicOn", true);
            prefs.flush();
        }
        if (!prefs.contains("vibrateOn")) {
            prefs.putBoolean("vibrateOn", false);
            prefs.flush();
        }
        if (!prefs.contains("lastScore")) {
            prefs.putInteger("lastScore", 0);
            prefs.flush();
        }
        if (!prefs.contains("highScore")) {
            prefs.putInteger("highScore", 0);
            prefs.flush();
        }
        if (!prefs.contains("leaderScore")) {
            prefs.putInteger("leaderScore", 0);
            prefs.flush();
        }
        skin = new Skin(Gdx.files.internal("data/uiskin.json"));
        // The single click sound shared by every button listener below.
        slash = Gdx.audio.newSound(Gdx.files.internal("whoosh.mp3"));
        Texture buttonTexture = new Texture(Gdx.files.internal("play.png"));
        Texture buttonTextureDown = new Texture(Gdx.files.internal("play_down.png"));
        TextureRegionDrawable buttonDrawable = new TextureRegionDrawable(new TextureRegion(buttonTexture));
        TextureRegionDrawable buttonDrawableDown = new TextureRegionDrawable(new TextureRegion(buttonTextureDown));
        // Centres the play button across the 720-unit width and sets it one button height above y
        // 350; for a 300 by 120 texture that gives x 210, y 470.
        startButtonPosX = (720 - buttonTexture.getWidth()) / 2;
        startButtonPosY = (350 + buttonTexture.getHeight());
        Button playButton = new Button(buttonDrawable, buttonDrawableDown);
        playButton.setPosition(startButtonPosX, startButtonPosY);
        playButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //return true must required otherwise you will not receive touchUp
                if (prefs.getBoolean("soundOn"))
                    slash.play();

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Changing screens makes the game call hide here, which disposes this screen.
                game.setScreen(new ColorLevelScene(game));
            }
        });
        stage.addActor(playButton);

        Texture buttonTexture1 = new Texture(Gdx.files.internal("playlevel.png"));
        Texture buttonTexture1Down = new Texture(Gdx.files.internal("playlevel_down.png"));
        TextureRegionDrawable buttonDrawable1 = new TextureRegionDrawable(new TextureRegion(buttonTexture1));
        TextureRegionDrawable buttonDrawable1Down = new TextureRegionDrawable(new TextureRegion(buttonTexture1Down));
        Button leaderboardButton = new Button(buttonDrawable1, buttonDrawable1Down);
        // The menu buttons stack in 160-unit steps below the start button: this one at -160, the
        // button from addMoreAppsButton at -320.
        leaderboardButton.setPosition(startButtonPosX, startButtonPosY - 160);
        leaderboardButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //return true must required otherwise you will not receive touchUp
                if (prefs.getBoolean("soundOn"))
                    slash.play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                game.getPlatformResolver().onScoreClick();
            }
        });
        stage.addActor(leaderboardButton);
        addMoreAppsButton();

        Texture buttonTextureOn = new Texture(Gdx.files.internal("music_button.png"));
        Texture buttonTextureOnDown = new Texture(Gdx.files.internal("music_button_down.png"));
        TextureRegionDrawable buttonDrawableOn = new TextureRegionDrawable(new TextureRegion(buttonTextureOn));
        TextureRegionDrawable buttonDrawableOnDown = new TextureRegionDrawable(new TextureRegion(buttonTextureOnDown));
        Button musicButton = new Button(buttonDrawableOn, buttonDrawableOnDown);
        // Spaces the three toggles two button widths apart with the sound button centred on x 360:
        // for an 80-wide texture, music sits at 160, sound at 320 and vibrate at 480.
        musicButtonPosX = (360 - buttonTextureOn.getWidth() / 2) - (buttonTextureOn.getWidth()*2);
        // For an 80-tall texture this puts the row at y 30, near the bottom edge.
        musicButtonPosY = buttonTextureOn.getHeight() - 50;
        musicButton.setPosition(musicButtonPosX, musicButtonPosY);
        musicButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //return true must required otherwise you will not receive touchUp
                if (prefs.getBoolean("soundOn"))
                    slash.play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Flips musicOn and flushes at once so the choice persists; this screen only
                // stores the flag, and render reads it to show or hide the overlay.
                if (!prefs.getBoolean("musicOn")) {
                    prefs.putBoolean("musicOn", true);
                    prefs.flush();
                } else if (prefs.getBoolean("musicOn")) {
                    prefs.putBoolean("musicOn", false);
                    prefs.flush();
                }
            }
        });
        stage.addActor(musicButton);

        Texture buttonTextureOnSnd = new Texture(Gdx.files.internal("sound_button.png"));
        Texture buttonTextureOnSndDown = new Texture(Gdx.files.internal("sound_button_down.png"));
        TextureRegionDrawable buttonDrawableOnSnd = new TextureRegionDrawable(new TextureRegion(buttonTextureOnSnd));
        TextureRegionDrawable buttonDrawableOnSndDown = new TextureRegionDrawable(new TextureRegion(buttonTextureOnSndDown));
        Button soundButton = new Button(buttonDrawableOnSnd, buttonDrawableOnSndDown);
        soundButtonPosX = musicButtonPosX + buttonTextureOn.getWidth()*2;
        soundButtonPosY = musicButtonPosY;
        soundButton.setPosition(soundButtonPosX, soundButtonPosY);
        soundButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //return true must required otherwise you will not receive touchUp
                if (!prefs.getBoolean("soundOn"))
                    slash.play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Same flip-and-flush pattern as the music toggle, applied to soundOn.
                if (!prefs.getBoolean("soundOn")) {
                    prefs.putBoolean("soundOn", true);
                    prefs.flush();
                } else if (prefs.getBoolean("soundOn")) {
                    prefs.putBoolean("soundOn", false);
                    prefs.flush();
                }
            }
        });
        stage.addActor(soundButton);

        // Vibration
        Texture buttonTextureOnVibrate = new Texture(Gdx.files.internal("vibrate_button.png"));
        Texture buttonTextureOnVibrateDown = new Texture(Gdx.files.internal("vibrate_button_down.png"));
        TextureRegionDrawable buttonDrawableOnVibrate = new TextureRegionDrawable(new TextureRegion(buttonTextureOnVibrate));
        TextureRegionDrawable buttonDrawableOnVibrateDown = new TextureRegionDrawable(new TextureRegion(buttonTextureOnVibrateDown));
        Button vibrateButton = new Button(buttonDrawableOnVibrate, buttonDrawableOnVibrateDown);
        vibrateButtonPosX = soundButtonPosX + buttonTextureOn.getWidth() * 2;
        vibrateButtonPosY = musicButtonPosY;
        vibrateButton.setPosition(vibrateButtonPosX, vibrateButtonPosY);
        vibrateButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //return true must required otherwise you will not receive touchUp
                if (prefs.getBoolean("soundOn"))
                    slash.play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Flips vibrateOn; nothing on this screen vibrates, it only stores the flag for
                // the overlay and other screens.
                if (!prefs.getBoolean("vibrateOn")) {
                    prefs.putBoolean("vibrateOn", true);
                    prefs.flush();
                } else if (prefs.getBoolean("vibrateOn")) {
                    prefs.putBoolean("vibrateOn", false);
                    prefs.flush();
                }
            }
        });
        stage.addActor(vibrateButton);

        buttonOff = new Texture(Gdx.files.internal("button_off.png"));
        // The five block colours that createRandomAnimActor picks from at random.
        blockImages = new Texture[]{new Texture(Gdx.files.internal("GREEN.png")),
                new Texture(Gdx.files.internal("RED.png")),
                new Texture(Gdx.files.internal("YELLOW.png")),
                new Texture(Gdx.files.internal("PINK.png")),
                new Texture(Gdx.files.internal("BLUE.png"))};
        // Centres the overlay on each toggle: with an 80-wide toggle and a 60-wide overlay the X
        // offset is 10. All three X offsets use the vibrate button's width, and all three Y values
        // share the music row.
        musicButtonOffPosY = musicButtonPosY + (buttonTextureOn.getHeight() - buttonOff.getHeight()) / 2;
        soundButtonOffPosY = musicButtonOffPosY;
        vibrateButtonOffPosY = musicButtonOffPosY;
        vibrateButtonOffPosX = vibrateButtonPosX + (buttonTextureOnVibrate.getWidth() - buttonOff.getWidth()) / 2;
        soundButtonOffPosX = soundButtonPosX + (buttonTextureOnVibrate.getWidth() - buttonOff.getWidth()) / 2;
        musicButtonOffPosX = musicButtonPosX + (buttonTextureOnVibrate.getWidth() - buttonOff.getWidth()) / 2;
    }

    /**
     * Reads startButtonPosX and startButtonPosY, so it must run after initResources has set them.
     */
    private void addMoreAppsButton(){
        Texture buttonTextureOn  =new Texture(Gdx.files.internal("playtime.png"));
        Texture buttonTextureOnDown  =new Texture(Gdx.files.internal("playtime_down.png"));
        TextureRegionDrawable buttonDrawableOn  =new TextureRegionDrawable(new TextureRegion(buttonTextureOn));
        TextureRegionDrawable buttonDrawableOnDown  =new TextureRegionDrawable(new TextureRegion(buttonTextureOnDown));
        Button moreAppsButton = new Button(buttonDrawableOn, buttonDrawableOnDown);
        moreAppsButton.setPosition(startButtonPosX, startButtonPosY - 320);
        moreAppsButton.addListener(new InputListener(){
            @Override
            public  boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                if(prefs.getBoolean("soundOn"))
                    slash.play();
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                game.getPlatformResolver().onMoreAppsClick();
            }
        }) ;
        stage.addActor(moreAppsButton);
    }

    private void createRandomAnimActor(){
        // A null timer means a block has just spawned or none has yet; a new timer starts the next
        // wait.
        if (null == timer) {
            timer = new GameTimer(500L);
            timer.start();
        }
        // Once the wait ends, one block spawns and the timer is dropped, so spawns are spaced by
        // the timer period rather than by frame rate.
        if (timer != null && timer.getTimeRemaining() <= 0) {
            // The X range keeps the block inside the 720-unit width; it starts at y 1200, the top
            // edge.
            int randomXposition = MathUtils.random(40, 620);
            int randomImage=MathUtils.random(0,blockImages.length - 1);
            final Image matchImage = new Image(blockImages[randomImage]);
            matchImage.setPosition(randomXposition, 1200);
            int rotation=MathUtils.random(-85,85);
            int y=MathUtils.random(-40,0);
            float randomScale=MathUtils.random(1.0f,1.21f);

            // Over 0.3 s the block drifts 40 right and 0 to 40 up (y is -40 to 0), spins up to 85
            // degrees either way and bounces to a scale between 1.0 and 1.21.
            ParallelAction action = Actions.parallel(
                    Actions.moveBy(40, y + 40, 0.3f, Interpolation.linear),
                    Actions.rotateBy(rotation, 0.3f, Interpolation.linear),
                    Actions.scaleTo(randomScale, randomScale, 0.3f, Interpolation.bounce));

            // Then it falls for 1.5 s back to its spawn X and down to y -80, just below the
            // screen.
            MoveToAction moveAction = new MoveToAction();
            moveAction.setPosition(randomXposition, -80f);
            moveAction.setDuration(1.5f);
            matchImage.addAction(
                    Actions.sequence(action, moveAction, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("Action complete!");
                            // Finished blocks are queued here and removed by the loop below
                            // instead of inside their own action.
                            fallingAnimSet.add(matchImage);
                        }
                    })));
            blockAnimGroup.addActor(matchImage);
            stage.addActor(blockAnimGroup);
            timer = null;
        }

        // Runs on every call; removing a block that is already gone finds no child and changes
        // nothing, so repeated passes over the same entries do no harm.
        if(fallingAnimSet.size() > 0){
            for(int i = 0; i<fallingAnimSet.size(); i++) {
                blockAnimGroup.removeActor(fallingAnimSet.get(i));
            }
        }
    }

    @Override
    public void render(float delta) {

        // The background gets its own batch pass before the stage so the buttons draw on top of
        // it.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.draw(background, 0, 0);
        batch.end();
        // After BACK, only the background is drawn: the stage neither acts nor draws, and no
        // blocks spawn, until resume clears the flag.
        if(isAfterExit)
            return;
        
        if (Gdx.input.justTouched()) {
            Vector3 touchPoint = new Vector3();
            touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            camera.unproject(touchPoint);
        }
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

        batch.begin();

        // Overlays are drawn after stage.draw so they cover the toggles whose preference is false.
        if (!prefs.getBoolean("soundOn")) {
            batch.draw(buttonOff, soundButtonOffPosX, soundButtonOffPosY);
        }
        if (!prefs.getBoolean("musicOn")) {
            batch.draw(buttonOff, musicButtonOffPosX, musicButtonOffPosY);
        }
        if (!prefs.getBoolean("vibrateOn")) {
            batch.draw(buttonOff, vibrateButtonOffPosX, vibrateButtonOffPosY);
        }
        
        // Only adds and removes actors; a new block is drawn by the stage on the next frame.
        createRandomAnimActor();
        batch.end();
    }

    @Override
    public void resize(int width, int height) { }

    @Override
    public void show() { }

    @Override
    public void hide() {
        // Game.setScreen calls hide on the outgoing screen, so leaving the menu releases every
        // resource this screen loaded.
        dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        if(isAfterExit) {
            // Shown only when the app returns after the back key started the exit path.
            game.getPlatformResolver().showFullPageAds();
            isAfterExit=false;
        }
    }

    @Override
    public void dispose() {
        // Finished and in-flight blocks are detached before their textures are disposed.
        blockAnimGroup.clearChildren();
        blockAnimGroup.clear();
        background.dispose();
        buttonOff.dispose();
        for (Texture texture : blockImages)
            texture.dispose();
        // Each button owns the textures of its up and down drawables.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Button) {
                ((TextureRegionDrawable) ((Button) actor).getStyle().up).getRegion().getTexture().dispose();
                ((TextureRegionDrawable) ((Button) actor).getStyle().down).getRegion().getTexture().dispose();
            }
        }
        skin.dispose();
        slash.dispose();
        batch.dispose();
        // The stage goes last because the button textures above were reached through its actors.
        stage.clear();
        stage.dispose();
    }
}
