package jp.co.dortalin.TinySlotGame;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The start: plays the game under Robolectric, the Android host here.
 * mvn -q test -Dtest=Play -Dtouches="down move up" sends the touches to the launcher activity's
 * view, then prints what its screen shows. It asserts nothing, and mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private static final Map<String, Integer> TOUCHES = Map.of("down", MotionEvent.ACTION_DOWN,
            "move", MotionEvent.ACTION_MOVE, "up", MotionEvent.ACTION_UP, "cancel", MotionEvent.ACTION_CANCEL);

    @Test
    public void play() {
        TinySlotGame activity = Robolectric.buildActivity(TinySlotGame.class).setup().get();
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (String touch : System.getProperty("touches", "").trim().split("\\s+")) {
            if (touch.isEmpty()) {
                continue;
            }
            if (!TOUCHES.containsKey(touch)) {
                throw new IllegalArgumentException("unknown touch '" + touch + "': use down, move, up or cancel");
            }
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, TOUCHES.get(touch), 100, 100, 0));
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas screen = shadowOf(canvas);
        for (int i = 0; i < screen.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = screen.getDrawnTextEvent(i);
            System.out.println("text \"" + text.text + "\" at (" + text.x + "," + text.y + ")");
        }
        for (String line : screen.getDescription().split("\n")) {
            if (line.contains("drawable/")) {
                System.out.println("symbol " + line.substring(line.indexOf("drawable/") + 9));
            }
        }
    }
}
