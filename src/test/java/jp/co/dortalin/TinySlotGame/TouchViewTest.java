/*
 * Plays the slot game end to end under Robolectric by sending touches to the launched activity's
 * TouchView, then checking what each redraw shows and which sounds start. Before each launch, the
 * test swaps the view's static random source for one that takes values from dice and resets the
 * static round state, so the test chooses every reel value. roll queues exactly one value and
 * checks that the touch used it. Bare touch calls show that an event rolls nothing, because a roll
 * on an empty deque throws. Screens are read back through ShadowCanvas text history and drawable
 * names, and players through reflection on the view's MediaPlayer fields.
 */
package jp.co.dortalin.TinySlotGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The game played through the launched activity's TouchView. */
@RunWith(RobolectricTestRunner.class)
public class TouchViewTest {
    private static final String TITLE = "Tiny Slot Game.";
    private static final String SPINNING = "Please stop the touch screen.";
    private static final String STOPPED = "Please touch the screen.";
    private static final int[] SOUNDS = {R.raw.bu, R.raw.click, R.raw.pinpon, R.raw.reach};
    private static final Pattern SYMBOL = Pattern.compile("drawable/(c\\d)");

    /** The values TouchView's dice give, in turn; a roll with none left fails the test. */
    private final Deque<Integer> dice = new ArrayDeque<>();
    private ActivityController<TinySlotGame> controller;
    private TinySlotGame activity;
    private TouchView view;
    private ShadowCanvas screen;

    @Before
    public void launch() throws Exception {
        // Registers media info for each sound's source so that the view's players can be given
        // these sources under ShadowMediaPlayer.
        for (int sound : SOUNDS) {
            ShadowMediaPlayer.addMediaInfo(source(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // This runs before the view is created. The bound is ignored, so a queued value is used as
        // it is, and remove throws when the deque is empty.
        setStatic("rand", new Random() {
            @Override public int nextInt(int bound) {
                return dice.remove();
            }
        });
        // The game's round and reels are static fields, so they are reset here before each launch.
        restart();
        controller = Robolectric.buildActivity(TinySlotGame.class).setup();
        activity = controller.get();
        view = (TouchView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchShowsStartScreen() throws Exception {
        assertEquals(activity.getString(R.string.app_name), activity.getTitle());
        assertEquals(Color.GREEN, ((ColorDrawable) view.getBackground()).getColor());
        draw();
        assertEquals(List.of(TITLE, "Please start by touching the screen."), texts());
        assertEquals(List.of("c0", "c0", "c0"), symbols());
        // Destroying the activity should release every player, which ShadowMediaPlayer reports as
        // END.
        controller.destroy();
        for (int sound : SOUNDS) {
            assertEquals(ShadowMediaPlayer.State.END, player(sound).getState());
        }
    }

    @Test
    public void firstReelSpinsOnMovesAndStopsOnLift() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        draw();
        assertEquals(List.of(TITLE, SPINNING), texts());
        // While the first reel spins, only its symbol is drawn, and it still shows 0 because a
        // down does not roll.
        assertEquals(List.of("c0"), symbols());
        assertTrue(played(R.raw.click));
        roll(1, MotionEvent.ACTION_MOVE);
        assertEquals(List.of("c1"), symbols());
        roll(2, MotionEvent.ACTION_MOVE);
        assertEquals(List.of("c2"), symbols());
        // The lift rolls once more, and the reel stops on that value, 1, not on the last move's 2.
        roll(1, MotionEvent.ACTION_UP);
        assertEquals(List.of(TITLE, STOPPED), texts());
        assertEquals(List.of("c1"), symbols());
    }

    @Test
    public void secondReelSpinsAndMatchingPairShowsReach() throws Exception {
        spin(1);
        touch(MotionEvent.ACTION_DOWN);
        roll(0, MotionEvent.ACTION_MOVE);
        assertEquals(List.of(TITLE, SPINNING), texts());
        assertEquals(List.of("c1", "c0"), symbols());
        // The lift stops reel two at 1, which matches reel one's 1, so the third drawn text is the
        // reach line.
        roll(1, MotionEvent.ACTION_UP);
        assertEquals(List.of(TITLE, STOPPED, "Reach  !"), texts());
        assertEquals(List.of("c1", "c1"), symbols());
        assertEquals(Color.MAGENTA, screen.getDrawnTextEvent(2).paint.getColor());
        assertTrue(played(R.raw.reach));
    }

    @Test
    public void thirdReelSpinsAndThreeEqualShowHit() throws Exception {
        spin(0, 0);
        touch(MotionEvent.ACTION_DOWN);
        roll(1, MotionEvent.ACTION_MOVE);
        assertEquals(List.of(TITLE, SPINNING), texts());
        assertEquals(List.of("c0", "c0", "c1"), symbols());
        // Rolling 0 on the lift makes 0, 0, 0, a winning line, whereas 2, 2, 2 gives no hit.
        roll(0, MotionEvent.ACTION_UP);
        assertEquals(List.of(TITLE, STOPPED, "Hit  !"), texts());
        assertEquals(List.of("c0", "c0", "c0"), symbols());
        assertEquals(Color.RED, screen.getDrawnTextEvent(2).paint.getColor());
        assertTrue(played(R.raw.pinpon));
        assertFalse(played(R.raw.bu));
    }

    @Test
    public void touchAfterResultStartsNewRound() {
        // Three stops finish the round. The next down starts a new one, which shows reel one's old
        // value 1 until a move rolls.
        spin(1, 2, 0);
        touch(MotionEvent.ACTION_DOWN);
        draw();
        assertEquals(List.of(TITLE, SPINNING), texts());
        assertEquals(List.of("c1"), symbols());
        // A down while spinning and a cancel must not roll: dice is empty, so either roll would
        // throw.
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_CANCEL);
        roll(0, MotionEvent.ACTION_MOVE);
        assertEquals(List.of(TITLE, SPINNING), texts());
        assertEquals(List.of("c0"), symbols());
    }

    @Test
    public void reachOnlyWhenFirstTwoMatchAndAreNot2() throws Exception {
        // Each case starts from a fresh first screen so that an earlier round's reels cannot carry
        // over.
        for (int[] reels : new int[][] {{2, 2}, {0, 1}}) {
            restart();
            spin(reels);
            // With only two reels stopped, no third text is expected, whether for a pair of 2s or
            // for unequal values.
            assertEquals(Arrays.toString(reels), List.of(TITLE, STOPPED), texts());
        }
        assertFalse(played(R.raw.reach));
    }

    @Test
    public void hitOnlyWhenAllThreeMatchAndAreNot2() throws Exception {
        // A run of 2, 2, 2 and a mismatch in each of the three positions must all give Sorry in
        // black.
        for (int[] reels : new int[][] {{2, 2, 2}, {1, 1, 0}, {1, 0, 1}, {0, 1, 1}}) {
            restart();
            spin(reels);
            assertEquals(Arrays.toString(reels), "Sorry.", screen.getDrawnTextEvent(2).text);
            assertEquals(Color.BLACK, screen.getDrawnTextEvent(2).paint.getColor());
        }
        assertTrue(played(R.raw.bu));
        assertFalse(played(R.raw.pinpon));
    }

    @Test
    public void symbol2IsDrawnByReelAnd1AlikeOnEveryReel() {
        spin(2, 2, 2);
        // The same value 2 maps to a different drawable on each reel, c2, c3 and c4, while 1 maps
        // to c1 on every reel.
        assertEquals(List.of("c2", "c3", "c4"), symbols());
        spin(1, 1, 1);
        assertEquals(List.of("c1", "c1", "c1"), symbols());
    }

    @Test
    public void movesRerollOnlyTheSpinningReelAndDownsWhileSpinningAreIgnored() {
        spin(1);
        // A move with no reel spinning and a down while one spins must both leave dice untouched.
        touch(MotionEvent.ACTION_MOVE);
        touch(MotionEvent.ACTION_DOWN);
        roll(2, MotionEvent.ACTION_MOVE);
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(List.of(TITLE, SPINNING), texts());
        assertEquals(List.of("c1", "c3"), symbols());
        roll(0, MotionEvent.ACTION_UP);
        touch(MotionEvent.ACTION_MOVE);
        touch(MotionEvent.ACTION_DOWN);
        roll(2, MotionEvent.ACTION_MOVE);
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(List.of(TITLE, SPINNING), texts());
        // Reel one keeps c1, reel two stopped at 0, and reel three's 2 is drawn as c4.
        assertEquals(List.of("c1", "c0", "c4"), symbols());
    }

    /** Puts the game back on its first screen, as when the class is first loaded. */
    private void restart() throws Exception {
        // The enum type of state is read from the field itself, and its constant JOB1 is used as
        // the first screen.
        Class<? extends Enum> state = TouchView.class.getDeclaredField("state").getType().asSubclass(Enum.class);
        setStatic("state", Enum.valueOf(state, "JOB1"));
        for (String reel : new String[] {"iSlot1", "iSlot2", "iSlot3"}) {
            setStatic(reel, 0);
        }
        dice.clear();
    }

    private static void setStatic(String name, Object value) throws Exception {
        // Passing null as the target works only because these fields are static, and setAccessible
        // lets the test write private ones.
        Field field = TouchView.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stops one reel after another at the given values: a touch down and a lift each. */
    private void spin(int... reels) {
        // Each value costs one down and one lift, so spin(1, 2, 0) completes a whole round.
        for (int value : reels) {
            touch(MotionEvent.ACTION_DOWN);
            roll(value, MotionEvent.ACTION_UP);
        }
    }

    /** Sends a touch that rolls the dice once, to the given value, then draws the screen. */
    private void roll(int value, int action) {
        dice.add(value);
        touch(action);
        // Checks that the touch rolled exactly once: an empty deque means the value was taken, and
        // a second roll would have thrown.
        assertTrue(dice.isEmpty());
        draw();
    }

    private void touch(int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
    }

    private void draw() {
        // A fresh canvas per draw keeps the ShadowCanvas history to this one frame, so texts and
        // symbols see only the current screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        screen = shadowOf(canvas);
    }

    private List<String> texts() {
        // Returns the texts in draw order: the title first, then the prompt, then any result.
        return IntStream.range(0, screen.getTextHistoryCount()).mapToObj(i -> screen.getDrawnTextEvent(i).text)
                .collect(Collectors.toList());
    }

    private List<String> symbols() {
        // Drawable names appear in the description in draw order, one for each drawn reel.
        return SYMBOL.matcher(screen.getDescription()).results().map(m -> m.group(1)).collect(Collectors.toList());
    }

    private static DataSource source(int sound) {
        // Builds the android.resource URI for a raw id, which is used both to register media info
        // and to find the player holding that source.
        return DataSource.toDataSource("android.resource://jp.co.dortalin.TinySlotGame/" + sound);
    }

    /** Whether the view's player for the given sound has been started. */
    private boolean played(int sound) throws Exception {
        // Only the current state counts, so a player that was started and then paused or stopped
        // is reported as not played.
        return player(sound).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private ShadowMediaPlayer player(int sound) throws Exception {
        // Scans every MediaPlayer field of TouchView and picks the one whose data source matches,
        // so the test does not depend on field names.
        for (Field field : TouchView.class.getDeclaredFields()) {
            if (field.getType() == MediaPlayer.class) {
                field.setAccessible(true);
                ShadowMediaPlayer player = shadowOf((MediaPlayer) field.get(view));
                if (player.getDataSource().equals(source(sound))) {
                    return player;
                }
            }
        }
        // Reached when no field holds a player whose data source matches this sound.
        throw new AssertionError("no player for sound " + sound);
    }
}
