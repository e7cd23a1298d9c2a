/*
 * Launcher activity whose whole content view is a TouchView, which runs the slot game.
 */
package jp.co.dortalin.TinySlotGame;

import android.app.Activity;
import android.os.Bundle;

public class TinySlotGame extends Activity {
    /** 起動時にスロット画面を表示する. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TouchView(this));
    }
}
