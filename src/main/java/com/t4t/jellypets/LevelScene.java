/*
 * Shows a paged level-select grid for one game mode and keeps each level's progress state in
 * preferences. The constructor loads the saved states, builds 36 reusable buttons for the current
 * page, and wires a LevelManager whose callback turns a win value into a star state, unlocks the
 * next level and saves. The arrow buttons change the static page and restyle the same buttons, so
 * every listener reads currentPage when it is touched rather than when it was created. Subclasses
 * pick the mode and the preferences store, and hide disposes the screen, which also writes the
 * states.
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
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclasses supply the mode passed to LevelManager and the name of the preferences store that
 * holds the saved states, so each mode keeps its own progress.
 */
public abstract class LevelScene implements Screen {

    private static final String IMG_LEVEL_0 = "level_0.png";
    private static final String IMG_LEVEL_1 = "level_1.png";
    private static final String IMG_LEVEL_2 = "level_2.png";
    private static final String IMG_LEVEL_3 = "level_3.png";
    private static final String IMG_LEVEL_X = "level_x.png";
    private static final String IMG_ARROW = "arrow.png";
    private static final String IMG_ARROW2 = "arrow2.png";
    protected static final String PREFERENCES_FILE = "PREFERENCES_FILE";
    private static final String PREFERENCES_SAVE = "PREFERENCES_SAVE";

    /**
     * Static, so the chosen page survives rebuilding the screen and is shared by every subclass;
     * valid pages run from 1 to lastPage.
     */
    private static int currentPage = 1;
    private static final int lastPage = 5;

    /**
     * A page holds LEVEL_COUNT_W by LEVEL_COUNT_H, or 36, buttons; the literal 36 used for page
     * offsets and the 180 used for the save length (36 times lastPage) depend on these values.
     */
    private static final int LEVEL_COUNT_W = 4;
    private static final int LEVEL_COUNT_H = 9;
    private static final int X_START = 60;
    private static final int Y_START = 250;
    private static final int X_END = 700;
    private static final int Y_END = 1170;

    private final JellyPets game;
    private OrthographicCamera camera;

    private SpriteBatch batch;
    private BitmapFont font;
    private Texture background;
    /**
     * Indexed by LEVELS_STATE ordinal, so the order of the array built in initResources must
     * follow the declaration order of the enum.
     */
    private Texture[] levelButton;
    private Texture imgArrowLeft,imgArrowRight,imgHome,imgHomeDown;
    /**
     * One sound for every button, released with the screen.
     */
    private Sound slash;
    private final Stage stage;
    private ArrayList<Button> buttons;
    private LevelManager levelManager;
    /**
     * Shared settings store, read for the sound flag and written with the leader score; level
     * states live in a separate store named by getFileSaveName.
     */
    private final Preferences prefs;
    /**
     * One state per level across all pages, 180 after loadSaves; a button slot on a page maps to
     * index (currentPage - 1) * 36 + slot.
     */
    private ArrayList<LEVELS_STATE> levelsStates;
    private Button left,right;


    public LevelScene(final JellyPets game) {
        this.game = game;
        // The stage maps a 720 by 1200 virtual area onto the window, matching the camera; Back or
        // Escape replaces this screen with the main menu, and returning false lets the key pass
        // on.
        stage = new Stage(new StretchViewport(720, 1200)) {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    game.setScreen(new MainMenuScreen(game));
                }
                return false;
            }
        };

        // события кнопки назад
        Gdx.input.setCatchBackKey(true);
        prefs = Gdx.app.getPreferences("My Preferences");

        // Order matters: textures and arrows come first, createButtons needs both the textures and
        // the loaded states, and the LevelManager callback restyles entries of the buttons list
        // built before it.
        initResources();

        // состояния всех уровней
        loadSaves();

        createButtons();
        createLevelManager();
        addHomeButton();// кнопка домой
        // The leader score is computed once here, from the states as loaded.
        saveLeaderScores();
        Gdx.input.setInputProcessor(stage);
    }

    private void createLevelManager() {
        // запускает уровень
        levelManager = new LevelManager(getMod(), new LevelManager.IWinUpdater() {
            @Override
            public void update(int levelIndex, float win) {
                LEVELS_STATE state;
                // Win thresholds, e.g. 0.9 keeps OPEN, 1.1 gives STAR_1, 1.2 gives STAR_2 and 1.5
                // gives STAR_3.
                if (win < 1f) {
                    state = LEVELS_STATE.OPEN;
                } else if (win < 1.15f) {
                    state = LEVELS_STATE.STAR_1;
                } else if (win < 1.4f) {
                    state = LEVELS_STATE.STAR_2;
                } else {
                    state = LEVELS_STATE.STAR_3;
                }
                // разблокировка следующего уровня
                if(levelsStates.get(levelIndex).ordinal()<state.ordinal()) {
                    levelsStates.set(levelIndex, state);
                    Drawable drawable = new TextureRegionDrawable(new TextureRegion(levelButton[state.ordinal()]));
                    // levelIndex % 36 is the slot on a page, e.g. level index 40 uses slot 4.
                    buttons.get(levelIndex % 36).setStyle(new Button.ButtonStyle(drawable, null, null));
                    int next = levelIndex + 1;
                    if (next < levelsStates.size()) {
                        // Only a CLOSE next level is opened; a next level that already has stars
                        // keeps them.
                        if (levelsStates.get(next).equals(LEVELS_STATE.CLOSE)) {
                            levelsStates.set(next, LEVELS_STATE.OPEN);
                        }
                    }
                    doSaves();
                }else {
                    int next = levelIndex + 1;
                    if (next < levelsStates.size()) {
                        levelsStates.get(next).equals(LEVELS_STATE.CLOSE);
                    }
                }

            }

            @Override
            public void showHelp(String message) {
                game.getDialog().showDialog(message);
            }
        });
    }

    protected abstract LevelManager.LEVELMOD getMod();
    protected abstract String getFileSaveName();

    private void createButtons() {
        // buttonIndex starts at the first level of the current page, e.g. page 2 starts at index
        // 36.
        int startPosition = currentPage-1;
        int buttonIndex = startPosition*36;

        buttons = new ArrayList<Button>(36);
        int id = 0;
        for (int y = 0; y < LEVEL_COUNT_H; y++) {
            for (int x = 0; x < LEVEL_COUNT_W; x++) {

                LEVELS_STATE state = levelsStates.get(buttonIndex);
                Drawable drawable = new TextureRegionDrawable(new TextureRegion(levelButton[state.ordinal()]));
                Button b = new Button(drawable);
                // Columns are 160 apart from x 60 and rows 102 apart, counted down from the top;
                // the bottom-right slot (x 3, y 8) lands at 540, 1200 - (250 + 816) = 134.
                b.setPosition(X_START + 160 * x,
                        1200 - (Y_START + 102 * y));
                final int sId = id;
                b.addListener(new InputListener() {
                    @Override
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        if (prefs.getBoolean("soundOn")) {
                            slash.play();
                        }
                        return true;
                    }

                    @Override
                    public void touchUp (InputEvent event, float x, float y, int pointer, int btn) {
                        // вызвать картинку уровня
                        if (levelsStates.get((currentPage-1)*36+sId) != LEVELS_STATE.CLOSE) {
                            game.setScreen(new HelpScreen(game, levelManager.getLevel((currentPage-1)*36+sId)));
                        }
                    }
                });
                buttons.add(b);
                stage.addActor(b);
                buttonIndex++;
                id++;
            }
        }
    }

    /**
     * Used on a page change: keeps the same buttons and listeners and swaps only each style to the
     * image for the new page's level state.
     */
    private void recreateButtons(){
        for (int i=0;i<buttons.size();i++){
            int index = (currentPage-1)*36+i;
            Button b = buttons.get(i);
            LEVELS_STATE state = levelsStates.get(index);
            Drawable drawable = new TextureRegionDrawable(new TextureRegion(levelButton[state.ordinal()]));
            b.setStyle(new Button.ButtonStyle(drawable, null, null));
        }
    }


    /**
     * Writes the whole state list as one JSON string and flushes so it reaches storage.
     */
    private void doSaves() {
        Gson gson = new Gson();
        Preferences prefs = Gdx.app.getPreferences(getFileSaveName());
        prefs.putString(PREFERENCES_SAVE, gson.toJson(levelsStates));
        prefs.flush();
    }

    private void loadSaves() {
        Preferences prefs = Gdx.app.getPreferences(getFileSaveName());
        String json = prefs.getString(PREFERENCES_SAVE, "");
        // After any saved entries the list is padded with CLOSE up to 180, so a shorter save still
        // covers every page; a save of 180 or more entries gets no padding.
        levelsStates = new ArrayList<LEVELS_STATE>(36 * 5);
        int i;
        Gson gson = new Gson();
        if (!json.isEmpty()) {
            ArrayList<LEVELS_STATE> states = gson.fromJson(json, new TypeToken<ArrayList<LEVELS_STATE>>() {
            }.getType());
            if (states != null) {
                levelsStates.addAll(states);
                i = states.size();
            } else {
                i = 0;
            }
        } else {
            i = 0;
        }
        for (; i < 180; i++) {
            levelsStates.add(LEVELS_STATE.CLOSE);
        }

        // Level 1 is opened only when nothing was stored; a stored string that parses to null
        // leaves every level CLOSE.
        if(json.isEmpty()){
            // первый запуск!
            levelsStates.set(0,LEVELS_STATE.OPEN);
        }
    }

    private void saveLeaderScores() {
        int leaderScore = 0;
        // количество очков!
        for (int i = 0; i < levelsStates.size(); i++) {
            // Each level scores its 1-based number times its star count, e.g. index 4 with STAR_2
            // adds 10; OPEN and CLOSE add 0.
            int score = levelsStates.get(i).equals(LEVELS_STATE.STAR_1) ? i + 1 : 0;
            if (levelsStates.get(i).equals(LEVELS_STATE.STAR_2)) {
                score = (i + 1) * 2;
            }
            if (levelsStates.get(i).equals(LEVELS_STATE.STAR_3)) {
                score = (i + 1) * 3;
            }
            leaderScore += score;
        }
        prefs.putInteger("leaderScore", leaderScore);
        prefs.flush();
    }

    private void initResources() {
        // настрока рендера в видеокарте
        camera = new OrthographicCamera();
        // Same 720 by 1200 area as the stage viewport, with y pointing up, so the background and
        // level numbers line up with the buttons.
        camera.setToOrtho(false, 720, 1200);
        batch = new SpriteBatch();
        font = new BitmapFont(Gdx.files.internal("data/gl1.fnt"), Gdx.files.internal("data/gl1.png"), false);
        font.getData().setScale(0.7f);

        background = new Texture(Gdx.files.internal("background.png"));
        slash = Gdx.audio.newSound(Gdx.files.internal("whoosh.mp3"));
        imgArrowLeft = new Texture(Gdx.files.internal(IMG_ARROW2));
        imgArrowRight = new Texture(Gdx.files.internal(IMG_ARROW));
        levelButton = new Texture[]{
                new Texture(Gdx.files.internal(IMG_LEVEL_X)),
                new Texture(Gdx.files.internal(IMG_LEVEL_0)),
                new Texture(Gdx.files.internal(IMG_LEVEL_1)),
                new Texture(Gdx.files.internal(IMG_LEVEL_2)),
                new Texture(Gdx.files.internal(IMG_LEVEL_3))};

        Drawable drawable = new TextureRegionDrawable(new TextureRegion(imgArrowLeft));
        left = new Button(drawable);
        left.setPosition(30, 20);

        left.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                if (prefs.getBoolean("soundOn")) {
                    slash.play();
                }
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int btn) {
                // Going back from page 1 is ignored; reaching page 1 hides the left arrow, and any
                // move left shows the right arrow again.
                if(currentPage!=1) {
                    currentPage--;
                    recreateButtons();
                    right.setVisible(true);
                    if(currentPage==1)
                        left.setVisible(false);
                }
            }
        });
        // Initial visibility follows the static page, which may already differ from 1 when the
        // screen is rebuilt.
        left.setVisible(!(currentPage==1));
        stage.addActor(left);

        drawable = new TextureRegionDrawable(new TextureRegion(imgArrowRight));
        right = new Button(drawable);
        right.setPosition(60+imgArrowRight.getWidth()+10, 20);

        right.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                if (prefs.getBoolean("soundOn")) {
                    slash.play();
                }
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int btn) {
                // Mirror of the left arrow: stops at lastPage and hides itself there.
                if(currentPage!=lastPage) {

                    currentPage++;
                    recreateButtons();

                    left.setVisible(true);
                    if(currentPage==lastPage)
                        right.setVisible(false);
                }
            }
        });
        right.setVisible(!(currentPage==lastPage));
        stage.addActor(right);
    }


    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        // The background is drawn before the stage so the buttons appear over it.
        batch.begin();
        batch.draw(background, 0, 0);
        batch.end();

        if (Gdx.input.justTouched()) {
            Vector3 touchPos = new Vector3();
            touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            camera.unproject(touchPos);


        }
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

        // Numbers are drawn after stage.draw so they sit on top of the buttons; each label is the
        // 1-based level number, e.g. slot 0 on page 2 shows 37, and closed levels show none.
        batch.begin();
        // отображение номеров открытых уровней
        for (int i = 0; i < 36; i++) {
            int buttonIndex = i+(currentPage-1)*36;
            Button b = buttons.get(i);
            if (levelsStates.get(buttonIndex) != LEVELS_STATE.CLOSE) {
                font.draw(batch, buttonIndex + 1 + "",
                        b.getX() + 25,
                        b.getY() + b.getMinHeight() / 2 + 20);
            }
        }
        batch.end();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
        // A replaced screen is not shown again; dispose saves, so progress is written.
        dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // States are written before any resource is released.
        doSaves();
        font.dispose();
        background.dispose();
        for (Texture texture : levelButton)
            texture.dispose();
        imgArrowLeft.dispose();
        imgArrowRight.dispose();
        // Both home textures are created in addHomeButton, so they exist once the constructor has
        // finished.
        imgHome.dispose();
        imgHomeDown.dispose();
        slash.dispose();
        batch.dispose();
        stage.clear();
        stage.dispose();
    }

    // добавляем кнопку домой
    private void addHomeButton() {
        imgHome = new Texture(Gdx.files.internal("home.png"));
        imgHomeDown = new Texture(Gdx.files.internal("home_down.png"));
        Drawable drawable = new TextureRegionDrawable(new TextureRegion(imgHome));
        Drawable drawable2 = new TextureRegionDrawable(new TextureRegion(imgHomeDown));
        // The second drawable is the pressed image, shown while the button is held.
        Button homeButton = new Button(drawable, drawable2);
        // Right-aligned 20 units in from the edge of the 720-wide area and 20 up from the bottom.
        homeButton.setPosition(720 - imgHome.getWidth() - 20, 20);

        homeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                if (prefs.getBoolean("soundOn")) {
                    slash.play();
                }
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int btn) {
                game.setScreen(new MainMenuScreen(game));
            }
        });


        stage.addActor(homeButton);
    }
}
