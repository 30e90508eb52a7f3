/*
 * Draws with the MIDP-style Graphics onto an Android Canvas backed by a 40x40 bitmap, then reads
 * pixels back to check anchors, clipping, text placement and drawRegion transforms. One test loads
 * a drawable image after an activity has been created. Native graphics mode makes Robolectric
 * rasterise the drawing into the bitmap, so the pixels can be read.
 */
package com.hg.j2me.lcdui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.hg.j2me.J2MEActivity;
import com.hg.j2me.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** MIDP drawing, read back from the pixels of a bitmap-backed canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

    private Bitmap target;
    private Graphics g;

    @Before
    public void clearTarget() {
        target = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Any pixel left untouched reads as Color.BLACK, which the clip checks rely on.
        target.eraseColor(Color.BLACK);
        g = new Graphics();
        g.setCanvas(new android.graphics.Canvas(target));
    }

    /** A 2x1 image: red left, green right. */
    private static Image redGreen() {
        // Opaque ARGB values with alpha processing on, so the exact colours read back.
        return Image.createRGBImage(new int[] { 0xFFFF0000, 0xFF00FF00 }, 2, 1, true);
    }

    @Test
    public void placesImagesAndStringsByTheirAnchorsWithinTheClip() {
        // With RIGHT|BOTTOM at (10, 10), the 2x1 image covers x 8..9 on row 9: red at x 8, green
        // at x 9.
        g.drawImage(redGreen(), 10, 10, Graphics.RIGHT | Graphics.BOTTOM);
        assertEquals(Color.RED, target.getPixel(8, 9));
        assertEquals(Color.GREEN, target.getPixel(9, 9));

        // Centred at (20, 20), the left edge is 20 - 2/2 = 19 and the top is 20 - 1/2 = 20 in
        // integer maths, so red lands at (19, 20).
        g.drawImage(redGreen(), 20, 20, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(Color.RED, target.getPixel(19, 20));
        assertEquals(Color.GREEN, target.getPixel(20, 20));

        // clipRect intersects with the earlier clip: x 25..39 and y 0..29, so the width is 40 - 25
        // = 15. The fill only lands there.
        g.setClip(0, 0, 40, 30);
        g.clipRect(25, 0, 40, 40);
        g.setColor(0x0000FF);
        g.fillRect(0, 0, 40, 40);
        assertEquals(Color.BLUE, target.getPixel(25, 29));
        assertEquals(Color.BLACK, target.getPixel(24, 29));
        assertEquals(Color.BLACK, target.getPixel(25, 30));
        assertEquals(15, g.getClipWidth());

        // Setting a new canvas brings the clip back to the full 40 pixels, as the height check
        // shows.
        g.setCanvas(new android.graphics.Canvas(target));
        assertEquals(40, g.getClipHeight());
        g.setColor(0xFFFFFF);
        Font.setFontDimensions(8, 10, 12);
        // With the RIGHT|TOP anchor at (40, 0), the text should end at the right edge and start at
        // the top.
        g.drawString("W", 40, 0, Graphics.RIGHT | Graphics.TOP);
        int lit = 0;
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                // A pixel is lit only if all three channels are above 128; the blue fill left over
                // has red 0, so it never counts.
                boolean white = Color.red(target.getPixel(x, y)) > 128 && Color.blue(target.getPixel(x, y)) > 128
                        && Color.green(target.getPixel(x, y)) > 128;
                if (white) {
                    lit++;
                    assertEquals("text lies in its box at the top right", true, x >= 40 - Font.getDefaultFont().stringWidth("W") && y < 10);
                }
            }
        }
        // Without this, an empty drawing would pass the box check trivially.
        assertEquals(true, lit > 0);
    }

    @Test
    public void drawRegionMirrorsAndRotatesTheRegion() {
        // 3x2 source, region (1,0) 2x2: a b / c d
        int a = 0xFF110000, b = 0xFF002200, c = 0xFF000033, d = 0xFF444444;
        Image src = Image.createRGBImage(new int[] { 0xFFFFFFFF, a, b, 0xFFFFFFFF, c, d }, 3, 2, true);

        // Transform 2 mirrors the region a b / c d into b a / d c.
        g.drawRegion(src, 1, 0, 2, 2, 2, 0, 0, Graphics.TOP | Graphics.LEFT); // TRANS_MIRROR
        assertEquals(b, target.getPixel(0, 0));
        assertEquals(a, target.getPixel(1, 0));
        assertEquals(d, target.getPixel(0, 1));

        // Transform 5 turns a b / c d into c a / d b at the top-left corner (10, 10).
        g.drawRegion(src, 1, 0, 2, 2, 5, 10, 10, Graphics.TOP | Graphics.LEFT); // TRANS_ROT90
        assertEquals(c, target.getPixel(10, 10));
        assertEquals(a, target.getPixel(11, 10));
        assertEquals(d, target.getPixel(10, 11));

        Image wide = Image.createRGBImage(new int[] { a, b, c }, 3, 1, true);
        // The 3x1 row becomes a 1x3 column reading c, b, a downwards. Anchored bottom-right at
        // (30, 30), it covers x 29 and y 27..29.
        g.drawRegion(wide, 0, 0, 3, 1, 6, 30, 30, Graphics.BOTTOM | Graphics.RIGHT); // TRANS_ROT270: 1x3
        assertEquals(c, target.getPixel(29, 27));
        assertEquals(a, target.getPixel(29, 29));
        // Transform 99 draws the row unchanged, and anchor 0 places it with its top-left at (0,
        // 20), so b sits at x 1.
        g.drawRegion(wide, 0, 0, 3, 1, 99, 0, 20, 0); // unknown: as it is
        assertEquals(b, target.getPixel(1, 20));
    }

    @Test
    public void loadsAnImageFromADrawable() {
        Robolectric.buildActivity(J2MEActivity.class).create();

        // At 240 dpi against mdpi's 160, the scale is 1.5: 48 x 1.5 = 72 and 40 x 1.5 = 60.
        Image slot = Image.createImage(R.drawable.lvl_slot, true);

        // an mdpi 48 x 40 picture, at the density of 240 that the game uses on an 800 x 480 screen
        assertEquals(72, slot.getWidth());
        assertEquals(60, slot.getHeight());
    }
}
