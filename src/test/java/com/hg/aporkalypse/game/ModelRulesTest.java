/*
 * Checks the rules of the game model on small maps made by Levels.build, ticked by hand in 25 ms
 * frames by Levels.run, with no game thread or surface. The pig is driven through its
 * direction-key methods, held and released as a player would, and results are read from Position
 * values (layer, row, column), the layer counted from the bottom of build's list. Objects,
 * triggers and a camera are added to GameData.currentMap between runs, so each test sets its own
 * scene on top of the built map.
 */
package com.hg.aporkalypse.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.DeathPig;
import com.hg.aporkalypse.game.objects.Door;
import com.hg.aporkalypse.game.objects.Lever;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.game.objects.PushItem;
import com.hg.aporkalypse.game.triggers.Trigger;
import com.hg.aporkalypse.game.view.CharacterCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

/** The rules of the game model: footing, pushing, weights, triggers. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Direction keys as onDirectionKey and onDirectionKeyRelease take them.
     */
    static final int UP = 2, RIGHT = 4, LEFT = 3, DOWN = 5;

    @Before
    public void screen() {
        // Each test needs the game screen's resources and graphics table before building a map.
        Levels.screen();
    }

    static MovingFigure pig() {
        // The first character on the map is the one the tests steer: the only 'H' or 'D' in each
        // build.
        return GameData.currentMap.characters.get(0);
    }

    /** One step of the pig, as a key held until the step is under way makes it. */
    static void step(int key) {
        MovingFigure pig = pig();
        // The first press passes false and each later frame passes true as a held key; the loop
        // stops once the pig is leaving its tile and 80 ms into the step, or after 1000 ms (40
        // frames).
        pig.onDirectionKey(key, false);
        for (int t = 0; t < 1000 && !(pig.isLeaving() && GameData.TIME - pig.moveStart >= 80); t += 25) {
            Levels.run(25);
            pig.onDirectionKey(key, true);
        }
        // A release in the middle of the step keeps exactly one step; the 500 ms after it finish
        // the step and any fall.
        pig.onDirectionKeyRelease(key);
        Levels.run(500);
    }

    /** A short press: the first turns the pig, the next tries a step. */
    private static void tap(int key) {
        // 150 ms is too short for a step: the first tap only turns the pig, and the second tries
        // to step.
        pig().onDirectionKey(key, false);
        Levels.run(150);
        pig().onDirectionKeyRelease(key);
        Levels.run(350);
    }

    @Test
    public void footingAndFalling() {
        // Ground fills layer 0; layer 1 has a crate at row 0, column 0 and water ('~') at row 1,
        // column 1; the pig starts on layer 2 above the crate.
        Levels.build(4,
                "gggg" + "gggg",
                "c..." + ".~..",
                "H..." + "....");
        MovingFigure pig = pig();
        Levels.run(100);
        assertEquals("a crate carries the pig", new Position(2, 0, 0), pig.position);

        step(RIGHT);
        // Column 1 has nothing on layer 1, so the pig drops from layer 2 to layer 1, onto the
        // ground.
        assertEquals("stepping off the crate drops a level", new Position(1, 0, 1), pig.position);

        // The first item starts on layer 3 over empty air at row 0, column 3; the second starts on
        // layer 2 above the water.
        PushItem floating = new PushItem(3, 0, 3, 150);
        PushItem sinking = new PushItem(2, 1, 1, 150);
        GameData.currentMap.add(floating);
        GameData.currentMap.add(sinking);
        Levels.run(50);
        // Checks every object on the map, including the two that were just added.
        GameData.currentMap.checkFallForAll();
        Levels.run(1000);
        // The item at layer 3 falls two layers and rests on layer 1 above the ground.
        assertEquals("an object over air falls level by level", new Position(1, 0, 3), floating.position);
        Levels.run(2000);
        assertFalse("water takes what lands on it", Levels.onMap(sinking));
    }

    @Test
    public void pushingAndPushTypes() {
        // On layer 1, row 0 has the pig, a crate, a gap, a second crate and a 'w'; row 1 has a
        // coin at column 0 and a lever at column 1.
        Levels.build(5,
                "ggggg" + "ggggg",
                "Hc.cw" + "$l...");
        MovingFigure pig = pig();
        PushItem crate = Levels.find(PushItem.class);

        step(RIGHT);
        assertEquals("a crate is pushed one tile", new Position(1, 0, 2), crate.position);
        assertEquals(new Position(1, 0, 1), pig.position);
        step(RIGHT);
        // The first crate now touches the second at column 3; neither moves, and the pig stays at
        // column 1.
        assertEquals("a crate does not push another", new Position(1, 0, 2), crate.position);
        assertEquals(new Position(1, 0, 1), pig.position);

        // The first tap turns the pig down; the second tries to step into the lever at (1, 1, 1).
        tap(DOWN);
        tap(DOWN);
        assertEquals("a lever blocks", new Position(1, 0, 1), pig.position);
        assertTrue("and switches when walked into", Levels.find(Lever.class).isOn());

        step(LEFT);
        // Left back to column 0, then down onto the coin at row 1.
        step(DOWN);
        assertEquals("a coin is entered", new Position(1, 1, 0), pig.position);
        assertEquals("and collected", 1, GameData.levelCoinsCollected);
    }

    @Test
    public void lettingGoOfTheJoystickStopsTheWalk() {
        // One row: ground, and the pig at column 0 with empty tiles to its right.
        Levels.build(4, "gggg", "H...");
        MovingFigure pig = pig();
        CharacterCamera camera = new CharacterCamera(pig, GameData.camera);
        camera.onJoystickPress(0, 1, 0);
        // The camera is ticked with the model each frame while the pad is held, until the pig is
        // moving, for at most 1000 ms.
        for (int t = 0; t < 1000 && !(pig.position.x == 1 && pig.isMoving()); t += 25) {
            Levels.run(25);
            camera.tick();
        }
        camera.onJoystickRelease(0, 1, 0);
        Levels.run(500);
        // After the release and 500 ms, the pig stands one tile right of its start and goes no
        // further.
        assertEquals("the step begun as the pad is let go is taken back", new Position(1, 0, 1), pig.position);
    }

    @Test
    public void aSaveDuringTheGhostFadeLetsTheFadeFinish() throws Exception {
        Levels.build(3, "ggg", "D..");
        // The character is a DeathPig ('D'); its action starts the ghost fade.
        DeathPig pig = (DeathPig) pig();
        pig.onAction();
        Levels.run(200);
        // Stored 200 ms into the fade, to a stream that is thrown away; only the effect on the
        // fade is checked.
        pig.store(new DataOutputStream(new ByteArrayOutputStream()));
        Levels.run(500);
        // After another 500 ms the fade has finished and the pig's weight is 0.
        assertEquals("a ghost weighs nothing", 0, pig.weight);
    }

    @Test
    public void aCoinIsCollectedFromAFieldSharedBefore() {
        Levels.build(7,
                "ggggggg" + "ggggggg" + "ggggggg" + "ggggggg" + "ggggggg",
                "b..d..b" + "......." + ".Hb$.E." + "......." + ".......");
        step(RIGHT);
        step(RIGHT);
        assertEquals(new Position(1, 2, 3), pig().position);
        assertEquals("the coin is collected", 1, GameData.levelCoinsCollected);
    }

    @Test
    public void weightOnAButtonOpensADoor() {
        Levels.build(5,
                "ggggg" + "ggggg" + "ggggg",
                "Hb..d" + ".c..." + ".....");
        // The trigger sits at (1, 0, 1) with condition 1, "1"; its effect, type 2, acts on the
        // name "door", mapped to (1, 0, 4).
        Trigger trigger = new Trigger("button", new Position(1, 0, 1), true);
        trigger.createCondition(1, "1");
        Hashtable<String, Position> named = new Hashtable<String, Position>();
        named.put("door", new Position(1, 0, 4));
        trigger.createEffect(2, named, "door", "");
        GameData.currentMap.add(trigger);
        Door door = Levels.find(Door.class);
        Levels.run(100);
        // Push type 1 blocks the pig, 0 lets it pass.
        assertEquals("a closed door blocks", 1, door.getPushType(pig()));

        step(RIGHT);
        // The pig standing on the button tile weighs 1.
        assertEquals("the pig's weight", 1, GameData.currentMap.getWeight(new Position(1, 0, 1)));
        Levels.run(1000);
        assertEquals("opens the door", 0, door.getPushType(pig()));

        // Stepping off to (1, 0, 2) takes the weight away, and the door closes again.
        step(RIGHT);
        Levels.run(1000);
        assertEquals("a switch closes again", 1, door.getPushType(pig()));

        // Down, down, left and up take the pig around the crate to (1, 2, 1), so the last step
        // pushes the crate from (1, 1, 1) up onto the button.
        step(DOWN);
        step(DOWN);
        step(LEFT);
        step(UP);
        assertEquals("the crate pushed onto the button", 1, GameData.currentMap.getWeight(new Position(1, 0, 1)));
        Levels.run(1000);
        assertEquals(0, door.getPushType(pig()));
    }
}
