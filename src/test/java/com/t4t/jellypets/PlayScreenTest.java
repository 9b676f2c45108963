/*
 * Checks PlayScreen's match rules by writing boards straight into play.board and then touching
 * cells. A swap that makes a run clears and scores, and one that makes none is undone. Runs of
 * each shape leave their super jelly, each super jelly clears what it should, and the end of a
 * level writes the prefs. Boards start from pattern(), which has no runs, so only the cells a test
 * changes can match. The level set up before each test is in TIME mode, and the last test starts a
 * one-colour COUNT level instead.
 */
package com.t4t.jellypets;

import static com.t4t.jellypets.COLOURS.BLUE;
import static com.t4t.jellypets.COLOURS.RED;
import static com.t4t.jellypets.Harness.finish;
import static com.t4t.jellypets.Harness.onRender;
import static com.t4t.jellypets.Harness.prefs;
import static com.t4t.jellypets.Harness.run;
import static com.t4t.jellypets.Harness.savedStates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayScreenTest {

    private PlayScreen play;

    @Before
    public void scoreForTimeLevel() throws Exception {
        Harness.reset();
        play = Harness.playFirstLevel(true);
    }

    /** Plain colours (x + 2y) mod 5: no two neighbours are equal, in a row or a column. */
    private static COLOURS[][] pattern() {
        // Worked values: (0,0) gives colour 0, (1,0) gives 1 and (0,1) gives 2. A step along a row
        // adds 1 and a step along a column adds 2, mod 5, never 0, so no neighbour matches.
        COLOURS[][] board = new COLOURS[PlayScreen.SIZE][PlayScreen.SIZE];
        for (int x = 0; x < PlayScreen.SIZE; x++) {
            for (int y = 0; y < PlayScreen.SIZE; y++) {
                board[x][y] = COLOURS.values()[(x + 2 * y) % 5];
            }
        }
        return board;
    }

    private void setBoard(final COLOURS[][] board) throws Exception {
        run(() -> {
            for (int x = 0; x < PlayScreen.SIZE; x++) {
                // Each column is cloned, so later edits to the test's array do not reach the
                // game's board.
                play.board[x] = board[x].clone();
            }
        });
    }

    private void touch(int x, int y) throws Exception {
        // Column x and row y step by CELL from the board's left edge and from BOARD_Y, and the
        // extra 45 moves the point inward from the cell's corner.
        Harness.tap(x * PlayScreen.CELL + 45, PlayScreen.BOARD_Y + y * PlayScreen.CELL + 45);
    }

    private COLOURS at(final int x, final int y) throws Exception {
        return onRender(() -> play.board[x][y]);
    }

    /** Touches (x1, y1) and then (x2, y2) on this board and returns what (x, y) holds after. */
    private COLOURS swapAndRead(COLOURS[][] board, int x1, int y1, int x2, int y2, int x, int y) throws Exception {
        setBoard(board);
        touch(x1, y1);
        touch(x2, y2);
        return at(x, y);
    }

    @Test
    public void aSwapThatMakesARunClearsItScoresAndTheBoardRefillsWithoutRuns() throws Exception {
        COLOURS[][] board = pattern();
        // Row 0 holds BLUE at x 0 and 1, and (2,1) is BLUE. Swapping (2,0) with (2,1) completes
        // three in row 0, worth at least 3 × 50 = 150.
        board[0][0] = BLUE;
        board[1][0] = BLUE;
        board[2][1] = BLUE;
        setBoard(board);
        touch(7, 7);
        touch(2, 0);
        touch(2, 1);
        assertTrue(play.score >= 150);
        final COLOURS[][] after = onRender(() -> play.board);
        for (int x = 0; x < PlayScreen.SIZE; x++) {
            for (int y = 0; y < PlayScreen.SIZE; y++) {
                assertNotNull(after[x][y]);
                // After the clear and the refill, no cell may be empty and no three equal cells
                // may stand in any row or column.
                assertFalse(x >= 2 && after[x][y] == after[x - 1][y] && after[x][y] == after[x - 2][y]);
                assertFalse(y >= 2 && after[x][y] == after[x][y - 1] && after[x][y] == after[x][y - 2]);
            }
        }
    }

    @Test
    public void aSwapThatMakesNoRunIsUndone() throws Exception {
        // Swapping (0,0) with (1,0) in the plain pattern makes no run, so both cells must hold
        // their pattern colours again and nothing is scored.
        assertEquals(pattern()[1][0], swapAndRead(pattern(), 0, 0, 1, 0, 1, 0));
        assertEquals(pattern()[0][0], at(0, 0));
        assertEquals(0, play.score);
    }

    @Test
    public void eachSuperJellyIsMadeByItsRun() throws Exception {
        COLOURS[][] board = pattern();
        // With BLUE at (0,0), (1,0), (3,0) and (2,1), the swap fills (2,0), and the super jelly is
        // expected at the run's first cell, (0,0).
        board[0][0] = BLUE;
        board[1][0] = BLUE;
        board[3][0] = BLUE;
        board[2][1] = BLUE;
        assertEquals(COLOURS.SUPER_2WAYS, swapAndRead(board, 2, 0, 2, 1, 0, 0));
        // Only (4,0) differs from the last board; with it GREEN, the run must stop at (3,0), four
        // long, and give SUPER_HORIZONTAL.
        board[4][0] = COLOURS.GREEN;
        assertEquals(COLOURS.SUPER_HORIZONTAL, swapAndRead(board, 2, 0, 2, 1, 0, 0));
        board = pattern();
        // The same run stood upright: RED in column 0 at rows 0, 1 and 3, with (1,2) swapped in.
        board[0][0] = RED;
        board[0][1] = RED;
        board[0][3] = RED;
        board[1][2] = RED;
        assertEquals(COLOURS.SUPER_VERTICAL, swapAndRead(board, 0, 2, 1, 2, 0, 0));
        board = pattern();
        // Swapping (2,0) with (3,0) makes BLUE three along row 0 and three up column 2, crossing
        // at (2,0), which must become SUPER_TIME.
        board[0][0] = BLUE;
        board[1][0] = BLUE;
        board[2][1] = BLUE;
        board[2][2] = BLUE;
        board[3][0] = BLUE;
        assertEquals(COLOURS.SUPER_TIME, swapAndRead(board, 2, 0, 3, 0, 2, 0));
    }

    /**
     * Fires a super jelly on the top row or the right column, where no refill can make a run
     * below or beside, and returns the points it made.
     */
    private int fire(COLOURS jelly, int x, int y) throws Exception {
        // Only cells below the top row and left of the right column are compared afterwards, and
        // they must be unchanged, so the points come from the fired line alone.
        COLOURS[][] board = pattern();
        board[x][y] = jelly;
        setBoard(board);
        int score = play.score;
        // A single touch on the super jelly fires it; no swap partner is needed.
        touch(x, y);
        COLOURS[][] after = onRender(() -> play.board);
        for (int i = 0; i < PlayScreen.SIZE - 1; i++) {
            for (int j = 0; j < PlayScreen.SIZE - 1; j++) {
                assertEquals(board[i][j], after[i][j]);
            }
        }
        return play.score - score;
    }

    @Test
    public void eachSuperJellyFiresAsSaid() throws Exception {
        // A full row or column is 8 cells at 50 points each. The two lines through (7,7) share the
        // corner, so they clear 8 + 8 − 1 = 15 cells.
        assertTrue(fire(COLOURS.SUPER_HORIZONTAL, 3, 7) >= 8 * 50);
        assertTrue(fire(COLOURS.SUPER_VERTICAL, 7, 3) >= 8 * 50);
        assertTrue(fire(COLOURS.SUPER_2WAYS, 7, 7) >= 15 * 50);
        // SUPER_TIME scores only its own cell, 50, and adds 5 seconds, so 20 becomes 25, within
        // 0.5 for the clock running meanwhile.
        run(() -> play.timeLeft = 20);
        assertEquals(50, fire(COLOURS.SUPER_TIME, 7, 7));
        assertEquals(25, onRender(() -> play.timeLeft), 0.5);
    }

    @Test
    public void theScoreForTimeEndWritesThePrefsAndOpensTheResult() throws Exception {
        // On a first run, 2000 becomes both the last and the high score. The timer stored from the
        // second argument is rounded: 0.01 gives 0 here, and 30.5 gives 31 in the next test.
        finish(play, 2000, 0.01f);
        assertEquals(2000, prefs().getInteger("lastScore"));
        assertEquals(2000, prefs().getInteger("highScore"));
        assertEquals(0, prefs().getInteger("timer"));
        assertEquals(GameProperty.TIME_MODE, GameProperty.getInstance().getCurrentGameMode());
    }

    @Test
    public void aOneColourLevelIsLostWhenTheTimeIsOutAndWonByCollecting() throws Exception {
        // Resets again to leave the TIME level opened before the test and to start a first run in
        // the one-colour mode.
        Harness.reset();
        play = Harness.playFirstLevel(false);
        finish(play, 4, 0.01f);
        assertEquals(4, prefs().getInteger("lastScore"));
        assertEquals(0, prefs().getInteger("timer"));
        assertEquals(GameProperty.COUNT_MODE, GameProperty.getInstance().getCurrentGameMode());
        // A loss keeps the second level, index 1 in PREFERENCES_FILE_2, closed.
        assertEquals(LEVELS_STATE.CLOSE, savedStates("PREFERENCES_FILE_2").get(1));
        play = Harness.playFirstLevel(false);
        // The top row and the right column hold every plain colour.
        fire(COLOURS.SUPER_2WAYS, 7, 7);
        // The same fire that makes at least 750 points in TIME mode must give under 15 here, since
        // only the level's one colour counts.
        assertTrue(play.score < 15);
        // The test expects this win to store lastScore 0 and timer 31, keep 15 as the high score
        // and open the second level.
        finish(play, 0, 30.5f);
        assertEquals(0, prefs().getInteger("lastScore"));
        assertEquals(15, prefs().getInteger("highScore"));
        assertEquals(31, prefs().getInteger("timer"));
        assertEquals(LEVELS_STATE.OPEN, savedStates("PREFERENCES_FILE_2").get(1));
    }
}
