package ip.app.game2048.Framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A bitmap button with a centered title. Status BS_InActive shows imgOff and any other value
 * shows imgOn.
 */
public class ImageButton {
    public String Title;
    public Bitmap imgOn;
    public Bitmap imgOff;
    public float X;
    public float Y;
    public float Width;
    public float Height;
    public float titleX;
    public float titleY;
    private Paint paint;

    public int Status;

    public ImageButton(
            String title,
            Bitmap imgOn,
            Bitmap imgOff,
            float width,
            float height,
            float x,
            float y,
            float fontSize) {
        Title = title;
        this.imgOn = imgOn;
        this.imgOff = imgOff;
        Width = width;
        Height = height;
        X = x;
        Y = y;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize);

        float titleWidth=paint.measureText(title);

        titleX=X+(Width-titleWidth)/2;
        // Text baseline placed half the font size below the button's center line, which roughly
        // centers the text vertically. Y=100, Height=60, fontSize=20 gives 140.
        titleY=Y+(Height+fontSize)/2;

        Status = Constant.BS_InActive;
    }

    public void Draw(Canvas canvas) {
        Bitmap tmp ;
        if(Status==Constant.BS_InActive) tmp= imgOff;
        else tmp = imgOn;
        canvas.drawBitmap(tmp, X, Y, null);
        canvas.drawText(Title,titleX,titleY,paint);
    }

    /**
     * Edges count as inside. This also sets Status to BS_Active on a hit and BS_InActive on a
     * miss, so calling it changes how Draw renders the button.
     */
    public boolean IsInbound(float downX, float downY) {
        if ( downX >= X && downX<=X+Width && downY>=Y && downY<=Y+Height )
        {
            Status = Constant.BS_Active;
            return true;
        }
        Status = Constant.BS_InActive;
        return false;
    }
}
