package com.hg.aporkalypse.game;

import com.hg.aporkalypse.game.map.LevelData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.view.FreeCameraImpr;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Util;
import com.hg.j2me.J2MEActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * Maps for the rules of the game model, ticked by hand: a level file of the game, or a small map
 * written as layers of characters.
 */
final class Levels {

    /** Layer characters: block ids. */
    private static final String LEGEND = ".gHcwE b l $~ s dhWD";
    private static final int[] IDS = { 0, 5, 1, 91, 7, 81, 0, 34, 0, 37, 0, 53, 18, 0, 49, 0, 25, 50, 51, 2 };

    private Levels() {
    }

    /** The game screen the model runs in (its resources and files), with the graphics table read. */
    static J2MEActivity screen() {
        J2MEActivity screen = Robolectric.buildActivity(J2MEActivity.class).create().get();
        Gfx.readGraphicsTable("/gt");
        return screen;
    }

    private static Map begin(int level) {
        GameData.level = level;
        GameData.TIME = 0;
        GameData.camera = new FreeCameraImpr();
        GameData.levelWon = false;
        GameData.currentMap = new Map();
        return GameData.currentMap;
    }

    /** A level file of the game, with its table. */
    static Map open(int level) {
        Map map = begin(level);
        map.read(new DataInputStream(Util.getResourceAsStream("/" + LevelData.getLevelFileName(level))));
        return map;
    }

    /** A map of width x and the given layers (bottom first), rows of x characters each; no table. */
    static Map build(int x, String... layers) {
        int y = layers[0].length() / x;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(x);
        out.write(y);
        out.write(layers.length);
        for (int row = 0; row < y; row++) {
            for (int col = 0; col < x; col++) {
                for (String layer : layers) {
                    out.write(IDS[LEGEND.indexOf(layer.charAt(row * x + col))]);
                }
            }
        }
        out.write(0);
        Map map = begin(61);
        map.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        return map;
    }

    /** Runs the map for the given game time, a frame at a time. */
    static void run(int millis) {
        for (int t = 0; t < millis; t += 25) {
            GameData.TIME += 25;
            GameData.currentMap.tick();
        }
    }

    /** The first object of the class on the map. */
    static <T> T find(Class<T> type) {
        for (Object o : GameData.currentMap.objects) {
            if (type.isInstance(o)) {
                return type.cast(o);
            }
        }
        return null;
    }

    static boolean onMap(MapObject o) {
        return GameData.currentMap.objects.contains(o);
    }
}
