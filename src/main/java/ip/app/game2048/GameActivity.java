/*
 * Shows one GameView, created with this activity as its context, as the screen's whole content.
 */
package ip.app.game2048;

import android.app.Activity;
import android.os.Bundle;

import ip.app.game2048.Framework.GameView;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new GameView(this));
    }
}
