/*
 * Unit tests of Game alone: each writes gameTable cells directly, then calls Move or IsGameOver
 * and checks the board and scores. cell turns a distance from the edge the tiles move towards and
 * a lane into a {row, col}, so one layout can be checked in all four directions. tiles counts
 * non-empty cells and is reused by GameViewTest.
 */
package ip.app.game2048.Framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of Game.Move and Game.IsGameOver that the jobs rest on. */
public class GameTest {
    private static final int E = Constant.V_Empty;

    /** Cell {row, col} that lies p cells from the edge the tiles move towards, in lane l. */
    private static int[] cell(int direction, int p, int l) {
        switch (direction) {
            case Constant.Dir_Up: return new int[] {p, l};
            case Constant.Dir_Down: return new int[] {3 - p, l};
            case Constant.Dir_Left: return new int[] {l, p};
            default: return new int[] {l, 3 - p};
        }
    }

    @Test
    public void aTileMergesAtMostOncePerMoveInEachDirection() {
        for (int direction = 0; direction < 4; direction++) {
            Game game = new Game();
            game.bestScore = 20;
            // Lane 0 holds 0 0 1 and a gap, nearest edge first; lanes 1 to 3 are full and cannot move.
            int[] lane0 = {0, 0, 1, E};
            for (int l = 0; l < 4; l++)
                for (int p = 0; p < 4; p++) {
                    int[] c = cell(direction, p, l);
                    // Lanes 1 to 3 get l+p+2, so lane 1 is 3 4 5 6: they are full, have no equal
                    // neighbours and stay put.
                    game.gameTable[c[0]][c[1]] = l == 0 ? lane0[p] : l + p + 2;
                }
            game.Move(direction);
            // The two 0s merge into a 1 at the edge and the old 1 slides behind it without merging
            // again, so the lane starts 1 1.
            int[] first = cell(direction, 0, 0), second = cell(direction, 1, 0);
            assertEquals("direction " + direction, 1, game.gameTable[first[0]][first[1]]);
            assertEquals("direction " + direction, 1, game.gameTable[second[0]][second[1]]);
            assertEquals(50, game.score);
            assertEquals(50, game.bestScore);
            // There are 15 full cells before the move and 14 after the merge, so 15 means exactly
            // one tile was added.
            assertEquals("one new tile", 15, tiles(game));
        }
    }

    @Test
    public void aMoveThatChangesNothingAddsNoTile() {
        Game game = new Game();
        int[][] board = {{3, 2, E, E}, {1, E, E, E}, {E, E, E, E}, {E, E, E, E}};
        // Rows are cloned so the moves write into the game's arrays and board stays the expected
        // result.
        for (int i = 0; i < 4; i++) game.gameTable[i] = board[i].clone();
        // Tiles are already packed up and left with no equal neighbours, so neither move may
        // change the board or add a tile.
        game.Move(Constant.Dir_Up);
        game.Move(Constant.Dir_Left);
        assertArrayEquals(board, game.gameTable);
        assertEquals(0, game.score);
    }

    @Test
    public void aFullBoardIsOverOnlyWithoutEqualNeighbours() {
        Game game = new Game();
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) game.gameTable[i][j] = (i + 2 * j) % 4;
        assertTrue(game.IsGameOver());
        // An equal pair inside, in the last row, and in the last column.
        int[][] pairs = {{1, 1, 1, 2}, {3, 1, 3, 2}, {1, 3, 2, 3}};
        for (int[] pair : pairs) {
            int kept = game.gameTable[pair[2]][pair[3]];
            game.gameTable[pair[2]][pair[3]] = game.gameTable[pair[0]][pair[1]];
            assertFalse(game.IsGameOver());
            game.gameTable[pair[2]][pair[3]] = kept;
        }
    }

    static int tiles(Game game) {
        int n = 0;
        for (int[] row : game.gameTable)
            for (int v : row) if (v != E) n++;
        return n;
    }
}
