/*
 * Checks the lock and coin rules of SaveGame on fresh progress, and that LevelSelect.getLocked
 * agrees with SaveGame.getLocked level by level. Before each test, the static coins field and the
 * unlock-all flag are cleared and a game activity is built as the Context whose files hold the
 * coin counts. Counts are written with setCoinCount, read back through getLocked, getCoinCount and
 * getCoinTotal, and setUnlockAllLevels opens every level at once.
 */
package com.hg.aporkalypse.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.aporkalypse.HG;
import com.hg.j2me.J2MEActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of locks and coins that level select and the game share. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    private Context context;

    @Before
    public void freshProgress() throws Exception {
        // Clearing the static coins field makes sure no counts from an earlier test carry over in
        // memory.
        java.lang.reflect.Field coins = SaveGame.class.getDeclaredField("coins");
        coins.setAccessible(true);
        coins.set(null, null);
        SaveGame.unlockedAllLevels = false;
        context = Robolectric.buildActivity(J2MEActivity.class).create().get();
    }

    @Test
    public void upToTwoUnsolvedLevelsMayBeSkipped() {
        // With nothing solved, levels 1 to 3 are open and 4 is locked: up to two unsolved levels
        // may be skipped. Chapter 2 counts from 31, so 31 to 33 are open and 34 is locked.
        assertFalse(SaveGame.getLocked(1, context));
        assertFalse(SaveGame.getLocked(3, context));
        assertTrue(SaveGame.getLocked(4, context));
        assertFalse("chapter 2 counts from 31", SaveGame.getLocked(33, context));
        assertTrue(SaveGame.getLocked(34, context));
        assertTrue(SaveGame.getLocked(61, context));

        // Solving level 1 opens level 4 (only 2 and 3 are unsolved before it), but not level 5,
        // with 2, 3 and 4 unsolved before it.
        SaveGame.setCoinCount(1, 0, context);
        assertFalse(SaveGame.getLocked(4, context));
        assertTrue(SaveGame.getLocked(5, context));
        SaveGame.setCoinCount(4, 2, context);
        assertFalse("the level after a solved one opens", SaveGame.getLocked(5, context));
        // Both lock functions are compared for levels 0 to 60, after the solves above.
        for (int level = 0; level < 61; level++) {
            assertEquals("level " + level, SaveGame.getLocked(level, context), LevelSelect.getLocked(level));
        }
    }

    @Test
    public void anEmptyCoinFileHoldsNoProgress() throws Exception {
        // An empty coin file for level 1 counts as no progress: the count reads -1 and level 1
        // stays open.
        new java.io.File(context.getFilesDir(), SaveGame.getName(1) + "XxX").createNewFile();
        assertEquals(-1, SaveGame.getCoinCount(1, context));
        assertFalse(SaveGame.getLocked(1, context));
    }

    @Test
    public void theGameLevelGridFollowsADrag() {
        // There is no assertion: the test passes if a drag after init, on a 480 by 320 screen with
        // no end box left from earlier state, does not throw.
        Levels.screen();
        HG.handleSizeChanged(480, 320);
        GameData.endBox = null;
        LevelSelect.init();
        LevelSelect.onPointerDrag(10, 100, 10, 140);
    }

    @Test
    public void bonusLevelsOpenByTheCoinsOfTheirChapter() {
        assertEquals(100, SaveGame.getCoinsNeeded(26));
        assertEquals(50, SaveGame.getCoinsNeeded(52));
        // Ten levels with ten coins each make a total of 100 in chapter 0, the number that level
        // 26 needs.
        for (int level = 1; level <= 10; level++) {
            SaveGame.setCoinCount(level, 10, context);
        }
        // A lower count for level 3 does not replace its 10, so the total stays at 100.
        SaveGame.setCoinCount(3, 4, context);
        assertEquals("only a better count is kept", 100, SaveGame.getCoinTotal(context, 0));
        assertEquals(0, SaveGame.getCoinTotal(context, 1));
        assertFalse(SaveGame.getLocked(26, context));
        assertTrue(SaveGame.getLocked(27, context));
        // Level 52 needs 50 coins from chapter 1, whose total is 0.
        assertTrue(SaveGame.getLocked(52, context));
        assertTrue(SaveGame.hasLockedLevels(context));

        // After unlock-all, every level up to 60 is open and no locked levels are left.
        SaveGame.setUnlockAllLevels(context);
        assertFalse(SaveGame.getLocked(60, context));
        assertFalse(LevelSelect.getLocked(60));
        assertFalse(SaveGame.hasLockedLevels(context));
    }
}
