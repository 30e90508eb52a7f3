/*
 * Plays whole game sessions through Host under Robolectric with native graphics. Keys and touch
 * events go to the J2ME view while the game thread runs, and each test polls shared static state
 * in GameData, HG and the pig figure until its condition holds or times out. The helpers open the
 * in-game menu at a field index, confirm the latest dialog, and count frame pixels near a colour.
 * The tests cover starting, walking and winning a level, losing and retrying, the menu, saving and
 * loading, progress kept across restarts, and camera modes. Host.stop ends the session after each
 * test.
 */
package com.hg.aporkalypse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.GamePointer;
import com.hg.aporkalypse.game.SaveGame;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.game.view.CharacterCamera;
import com.hg.aporkalypse.game.view.ChaseCamera;
import com.hg.aporkalypse.game.view.FreeCameraImpr;
import com.hg.aporkalypse.menuactivity.MainMenuActivity;
import com.hg.aporkalypse.menuactivity.SettingsActivity;
import com.hg.j2me.J2MEActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** The game's jobs, played through the game screen as a player does, with keys and touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ShadowSdkSandboxActivityAuthority.class)
public class GameJobsTest {

    /**
     * The pig's starting cell in level 0, which a restart or retry returns it to.
     */
    private static final Position START = new Position(1, 2, 1);

    @After
    public void endTheGame() throws InterruptedException {
        Host.stop();
    }

    /** Opens the in-game menu by back (closing it first if a choice left it open), moves to the field and chooses it. */
    private static void menu(int field) throws InterruptedException {
        // Back toggles the menu, where viewMode 2 means open, so a menu left open is first closed
        // so that the second press opens it afresh.
        if (GameData.viewMode == 2) {
            Host.key(KeyEvent.KEYCODE_BACK, 60);
            assertTrue(Host.waitFor(() -> GameData.viewMode != 2, 2000));
        }
        Host.key(KeyEvent.KEYCODE_BACK, 60);
        assertTrue(Host.waitFor(() -> GameData.viewMode == 2, 2000));
        // field counts right presses from the first field, so menu(4) sends four rights and then
        // the centre key.
        for (int i = 0; i < field; i++) {
            Host.key(KeyEvent.KEYCODE_DPAD_RIGHT, 60);
        }
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
        // The condition is never true, so this is a 300 ms pause for the choice to take effect.
        Host.waitFor(() -> false, 300);
    }

    /** Confirms the dialog the game shows. */
    private static void confirm() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The left button is the one that accepts the dialog.
        dialog.findViewById(R.id.dlg_button_left).performClick();
        Host.waitFor(() -> false, 200);
    }

    private static int pixelsLike(Bitmap frame, int red, int green, int blue) {
        int count = 0;
        // Only every second pixel in each direction is sampled, about a quarter of the frame; a
        // pixel counts when each channel is within 39 of the target.
        for (int x = 0; x < frame.getWidth(); x += 2) {
            for (int y = 0; y < frame.getHeight(); y += 2) {
                int c = frame.getPixel(x, y);
                if (Math.abs(Color.red(c) - red) < 40 && Math.abs(Color.green(c) - green) < 40 && Math.abs(Color.blue(c) - blue) < 40) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void newGameShowsLevelZeroWithItsTilesAndPig() throws Exception {
        Host.start();
        Host.startGame(R.id.btn_start);

        assertEquals(0, GameData.level);
        assertEquals(START, Host.pig().position);
        Bitmap frame = Host.frame();
        // The frame is also saved as target/level.png for inspection; nothing asserts on the file.
        try (FileOutputStream out = new FileOutputStream("target/level.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first colour is the pig's pink and the second is grass green; both thresholds count
        // sampled pixels.
        assertTrue("the pig shows", pixelsLike(frame, 255, 140, 170) > 50);
        assertTrue("grass tiles show", pixelsLike(frame, 110, 160, 80) > 500);
    }

    @Test
    public void playALevelToItsEnd() throws Exception {
        Host.start();
        Host.startGame(R.id.btn_start);
        MovingFigure pig = Host.pig();

        Host.frame();
        // The touch goes to box 9 at seven eighths of its width and half its height.
        int padX = GamePointer.getInstance().getBoxX(9) + GamePointer.getInstance().getBoxWidth(9) * 7 / 8;
        int padY = GamePointer.getInstance().getBoxY(9) + GamePointer.getInstance().getBoxHeight(9) / 2;
        J2MEActivity.getInstance().getView().onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, padX, padY, 0));
        // The touch is held until the pig has been moving with moveType 1 for at least 80 units of
        // GameData.TIME, and only then released.
        while (!(pig.moveType == 1 && GameData.TIME - pig.moveStart >= 80)) {
            Thread.sleep(2);
        }
        J2MEActivity.getInstance().getView().onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, padX, padY, 0));
        Host.waitFor(() -> !pig.isMoving(), 2000);
        // The touch moves the pig one cell in z, from (1, 2, 1) to (1, 2, 2).
        assertEquals("a touch on the pad walks", new Position(1, 2, 2), pig.position);
        for (int i = 0; i < 3; i++) {
            Host.step(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Three more steps right bring z from 2 to 5.
        assertEquals(new Position(1, 2, 5), pig.position);
        assertEquals("the coin on the way", 1, GameData.levelCoinsCollected);

        // the state changes before onEnter builds the end box, on the game's thread
        assertTrue("won on the END", Host.waitFor(() -> HG.getState() == 1 && GameData.endBox != null, 5000));
        assertNotNull(GameData.endBox);
        Host.waitFor(() -> false, 500);
        // After a short pause, the centre key dismisses the end box.
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
        assertTrue("the next level follows", Host.waitFor(() -> GameData.level == 1 && GameData.readyForDrawing, 10000));
    }

    @Test
    public void loseALevelAndRetry() throws Exception {
        Host.start();
        Host.startGame(R.id.btn_start);
        // The step is taken only after TIME passes 1300, timed against the spikes as the messages
        // below expect.
        Host.waitFor(() -> GameData.TIME > 1300, 5000);

        Host.step(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("on the spikes while they are in", new Position(1, 3, 1), Host.pig().position);
        // State 2 is a lost level, and state 1 a won one.
        assertTrue("the spikes come out and the level is lost", Host.waitFor(() -> HG.getState() == 2 && GameData.endBox != null, 5000));

        Host.waitFor(() -> false, 1500);
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
        // After the retry, state 0 with drawing ready means the level is running again.
        assertTrue(Host.waitFor(() -> HG.getState() == 0 && GameData.readyForDrawing, 10000));
        assertEquals("the retry starts anew", START, Host.pig().position);
    }

    @Test
    public void inGameMenu() throws Exception {
        MainActivity host = Host.start();
        Host.startGame(R.id.btn_start);

        // BUTTON_START toggles the pause, so two presses pause and then resume.
        Host.key(KeyEvent.KEYCODE_BUTTON_START, 60);
        assertTrue("paused", Host.waitFor(HG::isPaused, 2000));
        Host.key(KeyEvent.KEYCODE_BUTTON_START, 60);
        assertTrue("resumed", Host.waitFor(() -> !HG.isPaused(), 2000));

        // Stepping away from START first makes the restart show as a return to it.
        Host.step(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Field 0 restarts after a dialog, field 1 opens settings with no dialog, and field 4
        // quits after a dialog.
        menu(0);
        confirm();
        assertTrue("restarted", Host.waitFor(() -> GameData.readyForDrawing && !HG.isLoading() && START.equals(Host.pig().position), 10000));

        menu(1);
        assertEquals(SettingsActivity.class.getName(),
                Shadows.shadowOf(J2MEActivity.getInstance()).getNextStartedActivity().getComponent().getClassName());
        Host.key(KeyEvent.KEYCODE_BACK, 60);

        menu(4);
        confirm();
        assertTrue("quit to the main menu", Host.waitFor(() -> Host.screen() instanceof MainMenuActivity, 5000));
    }

    @Test
    public void saveAndLoad() throws Exception {
        MainActivity host = Host.start();
        Host.startGame(R.id.btn_start);
        Host.step(KeyEvent.KEYCODE_DPAD_RIGHT);
        // A copy is taken, so later moves of the pig do not change the value compared.
        Position saved = new Position(Host.pig().position);

        // Field 2 saves and field 3 loads, each after a dialog.
        menu(2);
        confirm();
        assertTrue(Host.waitFor(() -> SaveGame.hasSave(J2MEActivity.getInstance()), 3000));
        // Moving after the save makes a successful load visible as a return to saved.
        Host.step(KeyEvent.KEYCODE_DPAD_RIGHT);
        menu(3);
        confirm();
        assertTrue("loaded in the game", Host.waitFor(() -> GameData.readyForDrawing && !HG.isLoading() && saved.equals(Host.pig().position), 10000));

        menu(4);
        confirm();
        Host.waitFor(() -> Host.screen() instanceof MainMenuActivity, 5000);
        // Stopping and starting the host again stands for a new launch; with a save present, the
        // start button reads the resume text.
        Host.stop();

        Host.start();
        assertEquals(Host.screen().getString(R.string.T_MENU_RESUME), ((Button) Host.screen().findViewById(R.id.btn_start)).getText().toString());
        Host.startGame(R.id.btn_start);
        assertEquals("resumed after a new start", saved, Host.pig().position);
    }

    @Test
    public void progressIsKeptAcrossStarts() throws Exception {
        Host.start();
        // Level 4 is locked on a fresh start.
        assertTrue(SaveGame.getLocked(4, Host.screen()));
        Host.startLevel(1);
        // Four steps right reach the end of level 1, which the won state 1 confirms.
        for (int i = 0; i < 4; i++) {
            Host.step(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertTrue(Host.waitFor(() -> HG.getState() == 1, 5000));
        Host.waitFor(() -> false, 500);
        // Back from the end box leads out to the main menu.
        Host.key(KeyEvent.KEYCODE_BACK, 60);
        Host.waitFor(() -> Host.screen() instanceof MainMenuActivity, 10000);
        Host.stop();

        Host.start();
        assertEquals("the coin of level 1 is kept", 1, SaveGame.getCoinCount(1, Host.screen()));
        assertFalse("the next levels open", SaveGame.getLocked(4, Host.screen()));
    }

    @Test
    public void cameraFollowsSwitchesAndPlaysCutScenes() throws Exception {
        Host.start();
        Host.startLevel(2);
        MovingFigure pig = Host.pig();

        // Key 9 toggles between the free camera and the pig camera.
        Host.key(KeyEvent.KEYCODE_9, 60);
        assertTrue("free camera", Host.waitFor(() -> GameData.camera instanceof FreeCameraImpr, 2000));
        // subX is captured before scrolling, so the wait below sees the camera move right.
        int subX = GameData.camera.getSubX();
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT, 60);
        assertTrue("keys scroll it", Host.waitFor(() -> GameData.camera.getSubX() > subX, 2000));
        Host.key(KeyEvent.KEYCODE_9, 60);
        assertTrue("back to the pig", Host.waitFor(() -> GameData.camera instanceof CharacterCamera, 2000));

        Host.step(KeyEvent.KEYCODE_DPAD_RIGHT);
        // After the step, the camera centre matches the pig's x.
        assertEquals("the camera follows the pig", pig.position.x, GameData.camera.getCenterX());
        assertTrue("the trigger shows its text", Host.waitFor(() -> GameData.box.hasFocus(), 2000));
        // Two centre presses take the text box through, and the cut scene's chase camera follows.
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
        assertTrue("the cut scene", Host.waitFor(() -> GameData.camera instanceof ChaseCamera, 3000));
        assertTrue("and back", Host.waitFor(() -> GameData.camera instanceof CharacterCamera, 5000));
    }
}
