/*
 * Checks trigger conditions and effects on a small level built before each test. Each test resets
 * Trigger, creates triggers at positions looked up by name in the shared table, and adds them to
 * the current map. It then moves the pig with ModelRulesTest.step and lets time pass with
 * Levels.run, so that delayed or chained effects can fire before the asserts.
 */
package com.hg.aporkalypse.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.aporkalypse.game.map.LevelData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.PushItem;
import com.hg.aporkalypse.game.triggers.Trigger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

/** Trigger conditions and effects as levels set them up. */
@RunWith(RobolectricTestRunner.class)
public class TriggerRulesTest {

    /**
     * Name-to-position table that createEffect and LevelData.prepareSpecials use to look up
     * targets; tests add their own entries to it.
     */
    private final Hashtable<String, Position> named = new Hashtable<String, Position>();

    @Before
    public void screen() {
        Levels.screen();
        Levels.build(5,
                "ggggg" + "ggggg",
                "H...." + "..c..");
        // These entries are put again before every test, so the level and the table always start
        // alike.
        named.put("at1", new Position(1, 0, 1));
        named.put("at3", new Position(1, 0, 3));
        named.put("column", new Position(0, 1, 2));
    }

    /**
     * Creates a trigger at the named position, gives it condition code 6 with an empty argument,
     * and registers it with the map; an unknown name gives a null position.
     */
    private Trigger trigger(String id, String at, boolean isSwitch) {
        Trigger trigger = new Trigger(id, named.get(at), isSwitch);
        trigger.createCondition(6, "");
        GameData.currentMap.add(trigger);
        return trigger;
    }

    @Test
    public void aDelayHoldsTheRestOfTheChain() {
        Trigger.reset();
        Trigger win = trigger("win", "at1", false);
        // The 2000 here matches the Levels.run(2000) needed below before levelWon turns true, so
        // this effect holds back the effect added after it.
        win.createEffect(10, named, "", "2000");
        win.createEffect(9, named, "", "");

        ModelRulesTest.step(ModelRulesTest.RIGHT);
        assertTrue(win.isActive());
        assertFalse("held by the delay", GameData.levelWon);
        Levels.run(2000);
        assertTrue(GameData.levelWon);
        // The trigger was created with isSwitch false, so stepping off leaves it active; the
        // switch test below shows the opposite.
        ModelRulesTest.step(ModelRulesTest.RIGHT);
        assertTrue("a one-shot trigger stays active", win.isActive());
    }

    @Test
    public void aMetaConditionFollowsOtherTriggersAndTeleports() {
        Trigger.reset();
        trigger("first", "at1", false);
        Trigger second = trigger("second", "at3", false);
        // The base condition is dropped, so second depends only on condition 5 naming first, not
        // on anyone standing at at3.
        second.clearBaseConditions();
        second.createCondition(5, "first");
        // Effect 13 gets at1 as its source and at3 as its target; the assert below finds the pig
        // at at3's position.
        second.createEffect(13, named, "at1", "at3");

        ModelRulesTest.step(ModelRulesTest.RIGHT);
        // The 800 gives the chained condition time to notice that first became active.
        Levels.run(800);
        assertTrue(second.isActive());
        assertEquals("carried to the target", new Position(1, 0, 3), ModelRulesTest.pig().position);
    }

    @Test
    public void aTableTriggerMayHaveNoPosition() {
        // Replaces the level from the setup with three rows, so that the fx position (1, 1, 3)
        // lies on it.
        Levels.build(5, "ggggg" + "ggggg" + "ggggg", "H...." + "....." + ".....");
        Trigger.reset();
        // prepareSpecials builds level 5's triggers from the table, with t1 placed at at1's
        // position by the entry below.
        GameData.level = 5;
        named.put("t1", named.get("at1"));
        named.put("fx", new Position(1, 1, 3));
        LevelData.prepareSpecials(named);
        assertTrue("t2 has no position", Trigger.get("t2") != null);

        ModelRulesTest.step(ModelRulesTest.RIGHT);
        Levels.run(800);
        assertTrue("and follows t1", Trigger.get("t2").isActive());
    }

    @Test
    public void aSwitchLiftsAColumnAndLowersItAgain() {
        Trigger.reset();
        // Passing true makes this a switch, which turns inactive again once the pig steps off.
        Trigger lift = trigger("lift", "at1", true);
        lift.createEffect(5, named, "column", "");
        PushItem crate = Levels.find(PushItem.class);

        ModelRulesTest.step(ModelRulesTest.RIGHT);
        assertEquals("the crate rides the column", new Position(2, 1, 2), crate.position);
        // The low byte of the tile info at (1, 1, 2) is 5 while the column is up and 0 after it
        // drops. Meanwhile the crate's first coordinate goes from 2 back to 1.
        assertEquals(5, GameData.currentMap.getTileInfo(1, 1, 2) & 0xFF);

        ModelRulesTest.step(ModelRulesTest.RIGHT);
        assertFalse(lift.isActive());
        assertEquals(new Position(1, 1, 2), crate.position);
        assertEquals(0, GameData.currentMap.getTileInfo(1, 1, 2) & 0xFF);
    }
}
