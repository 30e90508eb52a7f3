/*
 * Checks that a Smartbox painted partly above the clip leaves the Graphics clip as it found it.
 */
package com.hg.aporkalypse.game;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.j2me.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the game's text boxes paint. */
@RunWith(RobolectricTestRunner.class)
public class BoxRulesTest {

    @Test
    public void aBoxAboveTheClipGivesTheClipBack() {
        // Creates the game screen and reads the graphics table, so the box has the game's
        // resources.
        Levels.screen();
        Graphics g = new Graphics();
        g.setCanvas(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        g.setClip(0, 10, 200, 200);
        Smartbox box = new Smartbox(100, 40, 0, 0);
        box.addSpacer(Byte.valueOf((byte) 30), new int[7]);
        // Painted at y -20, the box lies above the clip's top at 10; afterward the clip top must
        // be 10 again.
        box.paint(g, 0, -20, Graphics.TOP | Graphics.LEFT);
        assertEquals(10, g.getClipY());
    }
}
