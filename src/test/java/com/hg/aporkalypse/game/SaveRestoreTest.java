/*
 * Saves a level's state into an in-memory byte stream with SaveGame.store, then moves the pig on
 * and swaps in an empty map so that the live state differs, and reads the bytes back with
 * SaveGame.read. The check compares the placeable objects, the level's coin count and the cage's
 * presence before and after. Objects are compared as sorted text descriptions, so the order in
 * which a restore lists them does not matter.
 */
package com.hg.aporkalypse.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.aporkalypse.game.objects.Cage;
import com.hg.aporkalypse.game.objects.Placeable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A saved game brings back every kind of object of a level as it was. */
@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest {

    /**
     * Each Placeable of the current map becomes one string of its class, spawn point and position,
     * so a moved, missing or extra object changes the list.
     */
    private static List<String> placeables() {
        List<String> all = new ArrayList<String>();
        for (Object o : GameData.currentMap.objects) {
            if (o instanceof Placeable) {
                Placeable p = (Placeable) o;
                all.add(p.getClass().getSimpleName() + " from " + p.getSpawnPoint() + " at " + p.position);
            }
        }
        // Sorting puts objects that came back in another order into the same list as before the
        // save.
        java.util.Collections.sort(all);
        return all;
    }

    @Test
    public void everyObjectKindComesBack() throws Exception {
        Levels.screen();
        Levels.open(13);
        Levels.run(1200);
        ModelRulesTest.step(ModelRulesTest.RIGHT);
        ModelRulesTest.step(ModelRulesTest.RIGHT);
        List<String> saved = placeables();
        int coins = GameData.levelCoinsCollected;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SaveGame.store(new DataOutputStream(bytes));

        // These steps come after the snapshot, so positions that still match after the read can
        // only have come from the saved bytes.
        ModelRulesTest.step(ModelRulesTest.RIGHT);
        ModelRulesTest.step(ModelRulesTest.DOWN);
        // With a fresh Map in place, read must rebuild every object itself rather than reuse those
        // still on the old map.
        GameData.currentMap = new com.hg.aporkalypse.game.map.Map();
        SaveGame.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertEquals(saved, placeables());
        assertEquals(coins, GameData.levelCoinsCollected);
        assertTrue("the cage, kept in its own group", Levels.find(Cage.class) != null);
    }
}
