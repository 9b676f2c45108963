/*
 * Shows the briefing screen before a level: a background, a randomly chosen target block colour,
 * and labels for the required score, start time and level number taken from an ILevelSettings.
 * Pressing the start button plays a sound when the soundOn preference is set. Releasing it opens
 * PlayScreen with the same settings and the chosen colour, while any key press goes to
 * ColorLevelScene instead. The constructor builds the stage and then calls initResources, which
 * also makes the stage the input processor. Hiding the screen disposes its textures, font, sound
 * and stage.
 */
package com.t4t.jellypets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class HelpScreen implements Screen {

    private JellyPets game;
    private Texture[] blockImages ;
    private Texture texture, startTexture, startDownTexture;
    /**
     * The start button's sound, released with the screen.
     */
    private Sound slash;
    private Image splashImage;
    private Stage stage;
    private COLOURS needColor;
    private ILevelSettings levelSettings;
    private int needScore, startTime;
    private GameTimer timer;

    Preferences prefs;

    private BitmapFont numbersFont;
    private Label.LabelStyle labelStyle;

    public HelpScreen(final JellyPets game, ILevelSettings levelSettings) {
        this.game = game;
        // Stretches a 720x1200 virtual area to the window, so every position set below is in that
        // coordinate space.
        stage = new Stage(new StretchViewport(720, 1200)){
            @Override
            public boolean keyDown(int keyCode) {
                gotoLevels();
                return false;
            }
        };
        this.levelSettings = levelSettings;
        texture = new Texture(Gdx.files.internal("helpbg.png"));
        splashImage = new Image(texture);
        splashImage.addAction(Actions.fadeIn(0.5F));
        stage.addActor(splashImage);
        initResources();

        // This runs after initResources, which works only because prefs is first read later,
        // inside the button's touchDown.
        prefs=Gdx.app.getPreferences("My Preferences");

        timer = new GameTimer(4000L);
        timer.start();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    private void gotoLevels() {
        game.setScreen(new ColorLevelScene(game));
    }

    @SuppressWarnings("deprecation")
    private void initResources() {

        // Order must match the first five COLOURS constants, since the chosen colour's ordinal
        // indexes this array.
        blockImages = new Texture[] {
                new Texture(Gdx.files.internal("GREEN.png")),
                new Texture(Gdx.files.internal("RED.png")),
                new Texture(Gdx.files.internal("YELLOW.png")),
                new Texture(Gdx.files.internal("PINK.png")),
                new Texture(Gdx.files.internal("BLUE.png")),

        };

        Random rand = new Random();


        // nextInt(5) yields 0 to 4, so only GREEN through BLUE can be picked and no SUPER_ kind;
        // for example, 3 gives PINK and the PINK.png texture.
        needColor = COLOURS.values()[rand.nextInt(5)];
        if (needColor != null){
            // Reassigns splashImage, so fadeOut later fades this block image rather than the
            // background.
            splashImage = new Image(blockImages[needColor.ordinal()]);
            splashImage.addAction(Actions.fadeIn(0.5F));
            splashImage.setPosition(300, 565);
            stage.addActor(splashImage);
        }

        numbersFont = new BitmapFont(Gdx.files.internal("data/main_font.fnt"), Gdx.files.internal("data/main_font.png"), false);
        Color color = new Color(255, 255, 255, 50);
        labelStyle = new Label.LabelStyle(numbersFont, color);

        needScore =levelSettings.getNeedScore();
        Label scoreLabel = new Label(String.valueOf(needScore), labelStyle);
        scoreLabel.setPosition(180, 560);


        startTime =levelSettings.getStartTime();
        Label timeLabel = new Label(String.valueOf(startTime), labelStyle);
        timeLabel.setPosition(170, 427);

        // The level count is shown plus one, so a count of 0 displays as level 1.
        Label levelLabel = new Label(String.valueOf(levelSettings.getLevelCount()+1), labelStyle);
        levelLabel.setPosition(440, 855);

        stage.addActor(scoreLabel);
        stage.addActor(timeLabel);
        stage.addActor(levelLabel);

        startTexture = new Texture(Gdx.files.internal("start.png"));
        startDownTexture = new Texture(Gdx.files.internal("start_down.png"));
        Drawable bUp = new TextureRegionDrawable(new TextureRegion(startTexture));
        Drawable bDown = new TextureRegionDrawable(new TextureRegion(startDownTexture));
        slash = Gdx.audio.newSound(Gdx.files.internal("whoosh.mp3"));
        Button playButton = new Button(bUp, bDown);
        // Centres the button horizontally: 360 is half the 720-wide viewport, so a 200-wide image
        // starts at x 260.
        playButton.setPosition(360 - bUp.getMinWidth() / 2, 150);
        playButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // getBoolean returns false for a missing key, so the sound stays off until soundOn
                // has been stored as true.
                if(prefs.getBoolean("soundOn")) {
                    slash.play();
                }
                // Returning true claims the touch, which scene2d requires before it delivers
                // touchUp to this listener.
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Opens PlayScreen with the same level settings and the colour chosen in
                // initResources.
                game.setScreen(new PlayScreen(game, levelSettings, needColor));
            }
        });
        stage.addActor(playButton);

        // Routes input to the stage, so both the button listener and the keyDown override receive
        // events.
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Fades the current splashImage over half a second, then the trailing action switches to
     * MainMenuScreen; returning true marks that action finished.
     */
    public void fadeOut() {
        splashImage.addAction(Actions.sequence(Actions.fadeOut(0.5f), new Action() {
            @Override
            public boolean act(float delta) {
                game.setScreen(new MainMenuScreen(game));
                return true;
            }
        }));
    }

    @Override
    public void dispose() {
        texture.dispose();
        for (Texture blockImage : blockImages)
            blockImage.dispose();
        startTexture.dispose();
        startDownTexture.dispose();
        numbersFont.dispose();
        slash.dispose();
        stage.dispose();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
    }



}
