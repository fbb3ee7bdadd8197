/*
 * Robolectric tests that launch GameActivity, take the GameView it shows and play it with touch
 * events at screen coordinates. The private game, soundPool and button fields are reached by
 * reflection, so a test can set a board, swipe or double tap, and then check the board, the
 * scores, the status, what onDraw paints, the AdBuddiz stub's log lines and the started share
 * intent.
 */
package ip.app.game2048.Framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import ip.app.game2048.GameActivity;
import ip.app.game2048.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of JOBS.md, played on GameActivity as a player would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameViewTest {
    private static final int E = Constant.V_Empty;
    private GameActivity activity;
    private GameView view;
    /**
     * This is the event time in ms for every MotionEvent and it only grows. Each touch adds 50,
     * while swipes and doubleTaps first add 1000 so they never pair with earlier taps.
     */
    private long time;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The GameView is the only child of the android.R.id.content frame.
        view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        surfaceCreated();
    }

    /** Robolectric's surface never calls back: play the system's part. */
    private void surfaceCreated() {
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(view.getHolder());
    }

    private Game game() {
        return ReflectionHelpers.getField(view, "game");
    }

    private int[][] set(int[][] board) {
        // Rows are cloned so later moves write into the game's arrays, not into board, which
        // callers keep as the expected result.
        for (int i = 0; i < 4; i++) game().gameTable[i] = board[i].clone();
        return board;
    }

    private void touch(int action, float x, float y) {
        time += 50;
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        time += 1000;
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // Only down and up are sent; the move direction comes from the offset between them, with y
        // growing downward.
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void tap(String button) {
        ImageButton b = ReflectionHelpers.getField(view, button);
        touch(MotionEvent.ACTION_DOWN, b.X + b.Width / 2, b.Y + b.Height / 2);
        touch(MotionEvent.ACTION_UP, b.X + b.Width / 2, b.Y + b.Height / 2);
    }

    private void doubleTap(String button) {
        time += 1000;
        tap(button);
        tap(button);
    }

    /** What onDraw paints, in order: texts as they read, bitmaps as their size. */
    private List<String> drawn() {
        List<String> drawn = new ArrayList<>();
        // Only the four-float drawText and drawBitmap overloads are recorded; other draw calls
        // reach the real canvas unlisted.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        });
        return drawn;
    }

    private int tiles() {
        return GameTest.tiles(game());
    }

    private int ads() {
        return ShadowLog.getLogsForTag("AdBuddiz").size();
    }

    private void assertNewGameAfterAnAd() {
        assertEquals(1, ads());
        assertEquals(Constant.GS_Running, game().GameStatus);
        assertEquals(1, tiles());
        assertEquals(0, game().score);
    }

    private void assertShared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Tile Merge", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=ip.app.game2048",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void launchShowsAFreshBoardTheScoresAndThreeButtons() {
        assertEquals(480, view.getWidth());
        assertEquals(1, tiles());
        assertEquals(Constant.GS_Running, game().GameStatus);
        // Expected order: a 480x744 bitmap, the two scores, a 100x93 bitmap, then three buttons,
        // each drawn as a 120x37 bitmap followed by its label.
        assertEquals(Arrays.asList("480x744", "Score:0", "Best:0", "100x93",
                "120x37", "Replay", "120x37", "Redo", "120x37", "Share"), drawn());
    }

    @Test
    public void swipeMergesEqualTilesScoresAddsATileAndPlaysTheSound() {
        set(new int[][] {{E, 2, E, 2}, {E, E, E, E}, {E, E, E, E}, {E, E, E, 0}});
        // With dx = -200 and dy = 20 this is a left swipe: row 0's two 2s merge into a 3 at [0][0]
        // and row 3's 0 slides to [3][0].
        swipe(300, 500, 100, 520);
        assertEquals(3, game().gameTable[0][0]);
        assertEquals(0, game().gameTable[3][0]);
        assertEquals(50, game().score);
        assertEquals(50, game().bestScore);
        assertEquals(3, tiles());
        SoundPool sounds = ReflectionHelpers.getField(view, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.tile));
    }

    @Test
    public void eachSwipeMovesTheWayItPointsMost() {
        // {from x, from y, to x, to y, row, column the tile at row 1, column 2 ends in}
        int[][] swipes = {{240, 500, 270, 400, 0, 2}, {240, 500, 100, 450, 1, 0},
                {240, 400, 200, 500, 3, 2}, {240, 500, 340, 540, 1, 3}};
        // The larger of |dx| and |dy| decides: (30, -100) is up, (-140, -50) left, (-40, 100) down
        // and (100, 40) right.
        for (int[] s : swipes) {
            set(new int[][] {{E, E, E, E}, {E, E, 5, E}, {E, E, E, E}, {E, E, E, E}});
            swipe(s[0], s[1], s[2], s[3]);
            assertEquals(5, game().gameTable[s[4]][s[5]]);
        }
    }

    @Test
    public void doubleTapOnRedoBringsBackTheBoardBeforeTheLastMove() {
        int[][] before = set(new int[][] {{E, 5, 6, 6}, {2, 6, 5, 7}, {3, 5, 6, 5}, {4, 6, 5, 7}});
        // In this upward swipe only column 0 moves, 2 3 4 rising one cell, and the new tile takes
        // [3][0], the only empty cell.
        swipe(300, 500, 300, 300);
        assertNotEquals(Arrays.deepToString(before), Arrays.deepToString(game().gameTable));
        swipe(300, 500, 300, 300); // moves nothing now: the new tile fills the last cell
        // Redo must return to the board before the first swipe, so a swipe that changed nothing
        // must not replace what Redo restores.
        doubleTap("btnRedo");
        assertArrayEquals(before, game().gameTable);
    }

    @Test
    public void doubleTapOnReplayShowsAnAdAndStartsANewGameKeepingTheBest() {
        set(new int[][] {{1, 2, 3, 4}, {E, E, 4, E}, {E, E, E, E}, {3, E, E, E}});
        game().score = 300;
        game().bestScore = 300;
        doubleTap("btnReplay");
        assertNewGameAfterAnAd();
        // bestScore survives the new game even though score goes back to 0.
        assertEquals(300, game().bestScore);
    }

    @Test
    public void doubleTapOnShareOffersTheStoreLink() {
        // btnShare2 is the share button used during play; btnShare is the one on the win menu.
        doubleTap("btnShare2");
        assertShared();
    }

    @Test
    public void mergingTwoNinesWinsShowsTheMenuAndStopsMoves() {
        set(new int[][] {{9, 9, E, E}, {E, E, E, E}, {E, E, E, E}, {E, E, E, 2}});
        // The left swipe merges the 9s into a 10 at [0][0]; the count staying at 2 shows this
        // winning move adds no tile.
        swipe(300, 500, 100, 500);
        assertEquals(Constant.GS_WinGame, game().GameStatus);
        assertEquals(2, tiles());
        List<String> drawn = drawn();
        // The win menu is drawn last: a 433x288 bitmap, the title, the score and two buttons.
        assertEquals(Arrays.asList("433x288", "You Win!", "Score :  50", "120x37", "Replay", "120x37", "Share"),
                drawn.subList(drawn.size() - 7, drawn.size()));
        int[][] won = {{10, E, E, E}, {E, E, E, E}, {E, E, E, E}, {2, E, E, E}};
        // A right swipe after the win must leave the board as the winning move left it.
        swipe(100, 500, 300, 500);
        assertArrayEquals(won, game().gameTable);
        doubleTap("btnShare");
        assertShared();
    }

    @Test
    public void fillingTheBoardWithoutEqualNeighboursEndsTheGame() {
        set(new int[][] {{E, 2, 4, 2}, {3, 5, 3, 5}, {4, 2, 4, 2}, {5, 3, 5, 3}});
        // Row 0 slides to 2 4 2, leaving [0][3] as the only empty cell for the new tile; the full
        // board is then expected to be over.
        swipe(300, 500, 100, 500);
        assertEquals(Constant.GS_GameOver, game().GameStatus);
        assertTrue(drawn().contains("Game Over"));
        doubleTap("btnReplayGameOver");
        assertNewGameAfterAnAd();
    }

    @Test
    public void leavingAndComingBackRestoresTheGame() {
        int[][] board = set(new int[][] {{10, 1, E, E}, {E, 7, E, E}, {E, E, E, E}, {E, E, E, 0}});
        game().score = 150;
        game().bestScore = 400;
        game().GameStatus = Constant.GS_WinGame;
        // Destroying the surface must write the game into the SaveFile preferences, which a new
        // surface reads back.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceDestroyed(view.getHolder());
        SharedPreferences saved = activity.getSharedPreferences("SaveFile", Context.MODE_PRIVATE);
        assertEquals(400, saved.getLong("SV_BESTSCORE", 0));
        assertEquals(150, saved.getLong("SV_Score", 0));
        // S1_1 is the key of the cell at row 1, column 1, which holds 7.
        assertEquals(7, saved.getInt("S1_1", 0));
        surfaceCreated();
        assertArrayEquals(board, game().gameTable);
        assertEquals(150, game().score);
        assertEquals(400, game().bestScore);
        assertEquals(Constant.GS_WinGame, game().GameStatus);
    }

    @Test
    public void tapsThatAreNoDoubleTapChangeNothing() {
        int[][] board = set(new int[][] {{1, 2, 3, 4}, {E, E, 4, E}, {E, E, E, E}, {3, E, E, E}});
        game().score = 100;
        time += 1000;
        tap("btnReplay");
        // The second Replay tap goes down 350 ms after the first tap's up, which must not count as
        // a double tap.
        time += 300;
        tap("btnReplay");
        // Redo and Share2 each get one tap right after a tap on another button, which must trigger
        // neither.
        tap("btnRedo");
        tap("btnShare2");
        assertArrayEquals(board, game().gameTable);
        assertEquals(100, game().score);
        assertEquals(0, ads());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
