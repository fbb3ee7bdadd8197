/*
 * Renders a 4x4 sliding-tile game on a SurfaceView and turns touches into moves or button actions
 * for a Game object it owns. surfaceCreated compares the view size with the Constant.ORI_ design
 * size to get scale ratios, and scales every position and bitmap by them. It then builds the Game
 * and restores any saved state from SharedPreferences, and surfaceDestroyed writes that state
 * back. onTouchEvent routes by game.GameStatus: while running, a swipe picks a direction and a
 * double tap on a button replays, redoes or shares; after a win or loss only the end menu's two
 * buttons respond. onDraw always draws the board and adds the end menu on top once the game has
 * ended.
 */
package ip.app.game2048.Framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import ip.app.game2048.GameActivity;
import ip.app.game2048.R;

import java.util.ArrayList;
import java.util.List;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The constructors cast the context to GameActivity, so this view can only be hosted by that
     * activity, which supplies strings, resources, preferences and the ad call.
     */
    private GameActivity activity;
    private SurfaceHolder holder;
    /**
     * Copies made with MotionEvent.obtain of the last up and the last down, kept across calls so
     * the next down can be tested as the second tap of a double tap.
     */
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;

    /**
     * Used when inflated from a layout. setWillNotDraw(false) makes the view run onDraw, which a
     * SurfaceView otherwise skips.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (GameActivity) context;
        holder = getHolder();
        holder.addCallback(this);
        setWillNotDraw(false);
    }

    public GameView(GameActivity activity) {
        super(activity);
        this.activity = activity;
        holder = getHolder();
        holder.addCallback(this);
        setWillNotDraw(false);

    }

    private String strAppName;
    private String strScore;
    private String strShare;
    private String strReplay;
    private String strGameOver;
    private String strWinGame;
    private String strBestScore;
    private String strRedo;

    private float screenHeight;
    private float screenWidth;

    private List<Bitmap> imgTiles;
    private Bitmap imgBackground;
    private Bitmap imgMenu;

    private ImageButton btnReplay;
    private ImageButton btnShare;
    private ImageButton btnReplayGameOver;
    private ImageButton btnShare2;
    private ImageButton btnRedo;

    private Game game;

    /**
     * Size of the scaled tile2 bitmap, used as the grid pitch for every tile.
     */
    private float tileWidth;
    private float tileHeight;
    private float tablePosX;
    private float tablePosY;
    /**
     * Reused as scratch coordinates by DrawRunningScreen for each tile's top-left corner.
     */
    private float posX;
    private float posY;
    private float fontSize;
    private float buttonFontSize;
    private float scorePosX;
    private float bestScorePosX;
    private float scorePosY;
    private float menuPosX;
    private float menuPosY;
    private float menuWidth;
    private float menuHeight;
    private float finalScorePosX;
    private float finalScorePosY;

    /**
     * Point of the last ACTION_DOWN, kept so the following ACTION_UP can measure the swipe from
     * it.
     */
    private float downX;
    private float downY;
    private float upX = 0;
    private float upY = 0;

    /**
     * View size divided by the design size, for example 2 when the view is twice the design width,
     * which doubles widths and x positions. Both are 1 until surfaceCreated runs.
     */
    private float ratioWidth = 1;
    private float ratioHeight = 1;
    /**
     * Set once in LoadResource from the music stream: a level of 6 out of 15 gives 0.4, used for
     * both channels.
     */
    float volume;
    private SoundPool soundPool;
    private int soundID = 0;

    /**
     * Must run after surfaceCreated sets the layout fields, because the button positions below
     * read menuPosX, menuPosY, menuWidth, menuHeight, tablePosY and buttonFontSize.
     */
    protected void LoadResource() {
        strScore = activity.getString(R.string.score);
        strReplay = activity.getString(R.string.replay);
        strShare = activity.getString(R.string.share);
        strGameOver = activity.getString(R.string.gameover);
        strAppName = activity.getString(R.string.app_name);
        strWinGame = activity.getString(R.string.wingame);
        strBestScore = activity.getString(R.string.bestscore);
        strRedo = activity.getString(R.string.redo);

        // Index k holds the image for 2^(k+1): index 0 is tile2 and index 10 is tile2048. A board
        // cell value is used directly as the index, so a non-empty cell must hold 0 to 10.
        imgTiles = new ArrayList<Bitmap>();
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile2))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile4))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile8))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile16))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile32))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile64))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile128))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile256))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile512))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile1024))));
        imgTiles.add(Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tile2048))));

        tileWidth = imgTiles.get(0).getWidth();
        tileHeight = imgTiles.get(0).getHeight();

        imgBackground = Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.bg)));
        imgMenu = Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.menu)));

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        float currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = currVolume / maxVolume;

        // At most one stream, so a new tile sound cuts off one still playing. The pool of an
        // earlier surface is released first.
        if (soundPool != null) soundPool.release();
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        soundID = soundPool.load(activity, R.raw.tile, 1);

        // All five buttons share these two bitmaps. The 10 and 30 pixel offsets below are not
        // scaled by the ratios.
        Bitmap btnOn = Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.btnon)));
        Bitmap btnOff = Adaptive(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.btnoff)));

        // The end-menu buttons sit 10 px inside the menu's bottom corners, with replay on the
        // right and share on the left.
        btnReplayGameOver = new ImageButton(strReplay,
                btnOn,
                btnOff,
                btnOn.getWidth(),
                btnOn.getHeight(),
                menuPosX + menuWidth - 10 - btnOn.getWidth(),
                menuPosY + menuHeight - 10 - btnOn.getHeight(),
                buttonFontSize);
        btnShare = new ImageButton(strShare,
                btnOn,
                btnOff,
                btnOn.getWidth(),
                btnOn.getHeight(),
                menuPosX + 10,
                menuPosY + menuHeight - 10 - btnOn.getHeight(),
                buttonFontSize);


        // The running-screen row sits 30 px above the table: replay at x 10, redo 30 px to its
        // right, and share 10 px from the view's right edge.
        btnReplay = new ImageButton(strReplay,
                btnOn,
                btnOff,
                btnOn.getWidth(),
                btnOn.getHeight(),
                10,
                tablePosY - 30 - btnOn.getHeight(),
                buttonFontSize);

        btnRedo = new ImageButton(strRedo,
                btnOn,
                btnOff,
                btnOn.getWidth(),
                btnOn.getHeight(),
                btnReplay.X + btnOn.getWidth() + 30,
                tablePosY - 30 - btnOn.getHeight(),
                buttonFontSize);

        btnShare2 = new ImageButton(strShare,
                btnOn,
                btnOff,
                btnOn.getWidth(),
                btnOn.getHeight(),
                getWidth() - 10 - btnOn.getWidth(),
                tablePosY - 30 - btnOn.getHeight(),
                buttonFontSize);
    }

    /**
     * Scales by ratioWidth and ratioHeight with filtering on. A 100x100 bitmap with ratios 2 and
     * 1.5 becomes 200x150, and each call creates a new bitmap.
     */
    protected Bitmap Adaptive(Bitmap bitmap) {

        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        matrix.postScale(ratioWidth, ratioHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Background first, then the two scores on one baseline, then each non-empty cell's tile, then
     * the three buttons in their current highlight state.
     */
    protected void DrawRunningScreen(Canvas canvas) {
        canvas.drawBitmap(imgBackground, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        paint.setTextSize(buttonFontSize);
        canvas.drawText(
                strScore + ":" + game.score,
                scorePosX, scorePosY, paint
        );

        canvas.drawText(
                strBestScore + ":" + game.bestScore,
                bestScorePosX, scorePosY, paint
        );

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++)
                if (game.gameTable[i][j] != Constant.V_Empty) {
                    // Row i maps to y and column j to x, so cell [1][2] lands at tablePosX +
                    // 2*tileWidth, tablePosY + tileHeight.
                    posX = tablePosX + j * tileWidth;
                    posY = tablePosY + i * tileHeight;
                    canvas.drawBitmap(imgTiles.get(game.gameTable[i][j]), posX, posY, null);
                }
        }
        btnReplay.Draw(canvas);
        btnRedo.Draw(canvas);
        btnShare2.Draw(canvas);
    }

    /**
     * Drawn over the running screen, so the board stays visible around the menu bitmap.
     */
    protected void DrawGameOverScreen(Canvas canvas) {
        canvas.drawBitmap(imgMenu, menuPosX, menuPosY, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize);
        String title;
        if (game.GameStatus == Constant.GS_WinGame) title = strWinGame;
        else title = strGameOver;

        float titleWidth = paint.measureText(title);
        // The title is centred on the menu's midline, and its baseline sits fontSize + 5 below the
        // menu's top edge so the text falls inside the menu.
        canvas.drawText(title, menuPosX + menuWidth / 2 - titleWidth / 2, menuPosY + fontSize + 5, paint);
        canvas.drawText(strScore + " :  " + game.score, finalScorePosX, finalScorePosY, paint);
        btnReplayGameOver.Draw(canvas);
        btnShare.Draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DrawRunningScreen(canvas);
        if (game.GameStatus == Constant.GS_GameOver || game.GameStatus == Constant.GS_WinGame) DrawGameOverScreen(canvas);
    }

    /**
     * A down records the point and highlights any button under it, and runs a button's action if
     * it completes a double tap. An up is read as a swipe and resets all three highlights.
     */
    protected  boolean onTouchRunningEvent(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Buttons react to a double tap
                if (mPreviousUpEvent != null && mCurrentDownEvent != null &&
                        isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {

                    if(btnReplay.IsInbound(downX,downY)) {
                        btnReplay.Status = Constant.BS_InActive;
                        AdBuddiz.showAd(activity);
                        NewGame();
                    }

                    else if(btnRedo.IsInbound(downX,downY)) {
                        btnRedo.Status = Constant.BS_InActive;
                        game.LoadHistory();
                    }
                    else if(btnShare2.IsInbound(downX,downY)) {
                        btnShare2.Status = Constant.BS_InActive;
                        ShareGame();
                    }
                }
                // Each call sets that button's Status by whether the finger is on it. This
                // overrides the InActive set just above, so a button under the finger stays
                // highlighted until the up.
                btnReplay.IsInbound(downX,downY);
                btnRedo.IsInbound(downX,downY);
                btnShare2.IsInbound(downX,downY);
                mCurrentDownEvent = MotionEvent.obtain(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_HOVER_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                // The direction comes from the angle between the swipe and the horizontal. For dx
                // 30 and dy 40, l is 50 and asin(0.8) is about 53 degrees, which is vertical, so
                // the move is up if the finger rose. Exactly 45 counts as horizontal.
                float aX = Math.abs(upX - downX);
                float aY = Math.abs(upY - downY);
                double l = Math.sqrt(aX * aX + aY * aY);
                int angle = Math.round((float)(Math.asin(aY / l) / Math.PI * 180));
                if (upY < downY && angle > 45) game.Move(Constant.Dir_Up);
                else if (upY > downY && angle > 45) game.Move(Constant.Dir_Down);
                else if (upX < downX && angle <= 45) game.Move(Constant.Dir_Left);
                else if (upX > downX && angle <= 45) game.Move(Constant.Dir_Right);
                // The tile sound plays on every up, whether or not a move was chosen.
                PlaySound();
                btnReplay.Status = Constant.BS_InActive;
                btnRedo.Status = Constant.BS_InActive;
                btnShare2.Status = Constant.BS_InActive;
                mPreviousUpEvent = MotionEvent.obtain(event);
                invalidate();
                return true;
        }
        return false;
    }

    protected void NewGame() {
        game.InitGame();
    }

    /**
     * Opens the system share chooser with the app name as subject and the store address as the
     * text.
     */
    protected void ShareGame() {

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, strAppName);
        String storeLink = "https://play.google.com/store/apps/details?id=ip.app.game2048";
        i.putExtra(android.content.Intent.EXTRA_TEXT, storeLink);
        activity.startActivity(Intent.createChooser(i, "choose one"));
    }

    /**
     * Unlike the running handler, this reads the point for every action. Only ACTION_DOWN returns
     * true, so onTouchEvent also passes an up to SurfaceView.
     */
    protected boolean onTouchMenuEvent(MotionEvent event){
        boolean result=false;
        downX = event.getX();
        downY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mPreviousUpEvent != null && mCurrentDownEvent != null &&
                        isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {

                    // A double tap on replay shows an ad before starting a new game, as on the
                    // running screen.
                    if(btnReplayGameOver.IsInbound(downX,downY)) {
                        btnReplayGameOver.Status = Constant.BS_InActive;
                        AdBuddiz.showAd(activity);
                        NewGame();
                    }

                    else if(btnShare.IsInbound(downX,downY)) {
                        btnShare.Status = Constant.BS_InActive;
                        ShareGame();
                    }
                }
                btnReplayGameOver.IsInbound(downX,downY);
                btnShare.IsInbound(downX,downY);
                invalidate();
                mCurrentDownEvent = MotionEvent.obtain(event);
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                btnShare.Status=Constant.BS_InActive;
                btnReplayGameOver.Status=Constant.BS_InActive;
                mPreviousUpEvent = MotionEvent.obtain(event);
                invalidate();
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Only these three statuses are handled; any other leaves result false.
        switch (game.GameStatus) {
            case Constant.GS_Running:
                result = onTouchRunningEvent(event);
                break;

            case Constant.GS_GameOver:
                result = onTouchMenuEvent(event);

                break;
            case Constant.GS_WinGame:
                result = onTouchMenuEvent(event);
                break;
        }

        // Other statuses, and unhandled actions, fall through to the default SurfaceView handling.
        return result ? result : super.onTouchEvent(event);
    }

    /**
     * The order matters: ratios first, then scaled positions, then LoadResource, which reads those
     * positions, then the Game and LoadGame.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();
        posX = screenWidth / 2;
        posY = screenHeight / 2;

        ratioHeight = screenHeight / Constant.ORI_Height;
        ratioWidth = screenWidth / Constant.ORI_Width;

        tablePosX = Constant.ORI_TablePosX * ratioWidth;
        tablePosY = Constant.ORI_TablePosY * ratioHeight;
        // Font sizes scale with height only, so text keeps its design proportion to the view
        // height.
        fontSize = Constant.ORI_FONTSIZE * ratioHeight;

        bestScorePosX = Constant.ORI_BestScorePosX * ratioWidth;
        scorePosX = Constant.ORI_ScorePosX * ratioWidth;
        scorePosY = Constant.ORI_ScorePosY * ratioHeight;
        menuPosX = Constant.ORI_MenuPosX * ratioWidth;
        menuPosY = Constant.ORI_MenuPosY * ratioHeight;
        menuWidth = Constant.ORI_MenuWidth * ratioWidth;
        menuHeight = Constant.ORI_MenuHeight * ratioHeight;
        finalScorePosX = Constant.ORI_FinalScoreX * ratioWidth;
        finalScorePosY = Constant.ORI_FinalScoreY * ratioHeight;

        buttonFontSize = Constant.ORI_ButtonFontSize * ratioHeight;

        LoadResource();

        // Each new surface gets a fresh Game, which LoadGame then overwrites with saved state if
        // there is any.
        game = new Game();
        LoadGame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SaveGame();
    }

    /**
     * Plays the loaded tile sound at the stored volume on both channels, with priority 0, no loop
     * and rate 1.
     */
    public void PlaySound() {
        soundPool.play(soundID, volume, volume, 0, 0, 1);
    }

    /**
     * Only the gap between the first up and the second down is tested. It must be at most
     * Constant.DOUBLE_TAP_TIMEOUT in event time and under 100 px apart, since 10000 is 100
     * squared. Offsets of 60 and 70 give 3600 + 4900 = 8500, which passes.
     */
    private boolean isConsideredDoubleTap(
            MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        boolean result = false;
        int mDoubleTapSlopSquare = 10000;
        final int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        final int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
        long doubleTapDelta = secondDown.getEventTime() - firstUp.getEventTime();
        if (doubleTapDelta <= Constant.DOUBLE_TAP_TIMEOUT) {
            if((deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare)) result = true;
        }
        return result;
    }

    private void LoadGame() {
        // The best score is restored whether or not a board was saved, and defaults to 0.
        SharedPreferences settings = activity.getSharedPreferences(Constant.SaveFile, Context.MODE_PRIVATE);
        if (settings != null) {
            game.bestScore = settings.getLong(Constant.SV_BESTSCORE, 0);
            // SV_Recover is written as 1 only by SaveGame, so a board is restored only after
            // an earlier save. Cells missing from the file default to 0.
            if (settings.getInt(Constant.SV_Recover, 0) == 1) {
                game.score = settings.getLong(Constant.SV_Score, 0);
                // A missing status key falls back to GS_Running.
                game.GameStatus = settings.getInt(Constant.SV_GameStatus, Constant.GS_Running);
                for (int i = 0; i < 4; i++)
                    for (int j = 0; j < 4; j++) {
                        // Cells use the keys S0_0 to S3_3, the same keys SaveGame writes.
                        game.gameTable[i][j] = settings.getInt("S" + i + "_" + j, 0);
                        // The history table starts equal to the restored board.
                        game.gameHistoryTable[i][j] = game.gameTable[i][j];
                    }
            }
        }
    }

    /**
     * Called from surfaceDestroyed. commit writes synchronously, and SV_Recover set to 1 makes the
     * next LoadGame restore the board, score and status.
     */
    private void SaveGame() {
        SharedPreferences settings = activity.getSharedPreferences(Constant.SaveFile, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(Constant.SV_BESTSCORE, game.bestScore);
        editor.putInt(Constant.SV_Recover, 1);
        editor.putLong(Constant.SV_Score, game.score);
        editor.putInt(Constant.SV_GameStatus, game.GameStatus);
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) editor.putInt("S" + i + "_" + j, game.gameTable[i][j]);


        editor.commit();
    }
}
