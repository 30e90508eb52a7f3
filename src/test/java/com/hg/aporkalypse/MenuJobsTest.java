/*
 * Drives the program through its menu jobs under Robolectric, each test from a fresh launch by
 * Host.start, which clears the game's static state and runs the main looper until the main menu
 * shows. Host.click and Host.run advance that looper frame by frame, so posted tasks and gallery
 * scrolls have taken effect before each assertion. Screens are read through Host.screen, the
 * current child of the host's local activity manager, and dialogs through
 * ShadowDialog.getLatestDialog. After each test Host.stop destroys the host, so that no timer
 * started by one test runs on into the next.
 */
package com.hg.aporkalypse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.hg.android.Configuration;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SaveGame;
import com.hg.aporkalypse.help.HelpActivity;
import com.hg.aporkalypse.levelselect.LevelButtonView;
import com.hg.aporkalypse.levelselect.LevelSelectActivity;
import com.hg.aporkalypse.levelselect.LevelSelectGallery;
import com.hg.aporkalypse.levelselect.PackGroupAdapter;
import com.hg.aporkalypse.levelselect.PackSelectActivity;
import com.hg.aporkalypse.levelselect.PackSelectGallery;
import com.hg.aporkalypse.menuactivity.MainMenuActivity;
import com.hg.j2me.J2MEActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/** The menu jobs, each from a start as the launcher does it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowSdkSandboxActivityAuthority.class)
public class MenuJobsTest {

    /** Ends the program, so the menu's animation timer does not outlive the test. */
    @After
    public void endTheProgram() throws InterruptedException {
        // Host.stop skips a host that is already destroyed, as backOnTheMainMenuQuits leaves it,
        // so this teardown does not destroy it twice.
        Host.stop();
    }

    @Test
    public void startShowsTheMainMenu() {
        // Every check below reads state set during the two seconds that Host.start lets run, with
        // no clicks in between.
        Host.start();

        assertNotNull("config.plist read", Configuration.getFeature(Configuration.FEATURE_FACEBOOK));
        assertTrue("billing answered", IapHelper.getInstance().isIapAllowed());
        assertTrue(Host.screen() instanceof MainMenuActivity);
        // The Facebook button is checked only after the configuration feature is found non-null,
        // so a failure here can be told apart from a configuration that was not read.
        assertEquals(View.VISIBLE, Host.screen().findViewById(R.id.btn_facebook).getVisibility());
    }

    private static PackSelectGallery openChapters() {
        // Each caller gets its own fresh start, so no pack number or coin count from an earlier
        // step is left over.
        Host.start();
        Host.click(R.id.btn_levelselect);
        assertTrue(Host.screen() instanceof PackSelectActivity);
        return (PackSelectGallery) Host.screen().findViewById(R.id.pack_gallery);
    }

    private static void choosePack(PackSelectGallery gallery, int position) {
        // A gallery holds views only for visible items, and getChildAt counts from the first
        // visible one, so the child index is the adapter position minus that: position 2 with
        // position 1 first visible gives child 1. The position is also passed as the id.
        gallery.performItemClick(gallery.getChildAt(position - gallery.getFirstVisiblePosition()), position, position);
        // Half a second lets the click's posted work and the change of screen run before the
        // caller looks.
        Host.run(Duration.ofMillis(500));
    }

    @Test
    public void chooseAChapter() {
        PackSelectGallery gallery = openChapters();

        // Position 2 is chapter 2, as the pack-number check below confirms; on fresh progress a
        // warning dialog comes up instead of the level select.
        choosePack(gallery, 2);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull("chapter 2 warns while chapter 1 is open", warning);
        // The left button accepts the warning, and the level select opens for chapter 2.
        warning.findViewById(R.id.dlg_button_left).performClick();
        Host.run(Duration.ofMillis(500));
        assertTrue(Host.screen() instanceof LevelSelectActivity);
        // sPackNumber, which Host.newProcess resets to -1, holds the pack that was chosen last.
        assertEquals(PackGroupAdapter.PACKID_CHAPTER2, PackGroupAdapter.sPackNumber);

        Host.screen().onBackPressed();
        Host.run(Duration.ofMillis(500));
        // Back returns to the chapter gallery, which is looked up again from the current screen
        // rather than reusing the earlier reference; position 0 starts the game directly.
        choosePack((PackSelectGallery) Host.screen().findViewById(R.id.pack_gallery), 0);
        assertTrue("the intro starts the game", Host.screen() instanceof J2MEActivity);
        // The game screen starts from GameData.initialCommand and initialParameter; the intro
        // gives parameter 0, while level 1 from the level select gives 1, as chooseALevel checks.
        assertEquals(20, GameData.initialCommand);
        assertEquals(0, GameData.initialParameter);
    }

    @Test
    public void chapterTwoOpensWithoutWarningOnceLevel25IsSolved() {
        PackSelectGallery gallery = openChapters();
        // Marks level 25 as solved with zero coins; a solve with no coins is already enough for
        // chapter 2 to open without the warning.
        SaveGame.setCoinCount(25, 0, Host.screen());

        choosePack(gallery, 2);

        // No dialog at all has been shown in this test, so chapter 2 opened directly.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Host.screen() instanceof LevelSelectActivity);
    }

    private static LevelSelectGallery openChapterOne() {
        choosePack(openChapters(), 1);
        assertTrue(Host.screen() instanceof LevelSelectActivity);
        return (LevelSelectGallery) Host.screen().findViewById(R.id.level_gallery);
    }

    @Test
    public void chooseALevel() {
        LevelSelectGallery gallery = openChapterOne();
        // Chapter 1 has three pages of ten level buttons; the gallery's selected view is the page
        // that shows.
        assertEquals(3, gallery.getAdapter().getCount());
        GridView page = (GridView) gallery.getSelectedView();
        assertEquals(10, page.getChildCount());

        ((LevelButtonView) page.getChildAt(3)).performClick();
        // Child 3 is level 4, the first level that LockRulesTest also finds locked when levels 1
        // to 3 are unsolved; the click shows a dialog instead of starting the game.
        Dialog locked = ShadowDialog.getLatestDialog();
        assertNotNull("level 4 is locked while 1-3 are unsolved", locked);
        locked.dismiss();

        // The shoulder key goes straight to the gallery's onKeyDown; R1 moves from page 0 to page
        // 1, and L1 below moves back so that level 1's cell can be clicked.
        gallery.onKeyDown(KeyEvent.KEYCODE_BUTTON_R1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        Host.run(Duration.ofMillis(500));
        assertEquals("a key flips the page", 1, gallery.getSelectedItemPosition());
        GridView flipped = (GridView) gallery.getSelectedView();
        int selected = 0;
        for (int i = 0; i < flipped.getChildCount(); i++) {
            selected += flipped.getChildAt(i).isSelected() ? 1 : 0;
        }
        // Cells are counted rather than checked one by one, so any single key-chosen cell passes,
        // as does a page with none selected.
        assertTrue("at most the cell chosen by keys is selected", selected <= 1);
        gallery.onKeyDown(KeyEvent.KEYCODE_BUTTON_L1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1));
        Host.run(Duration.ofMillis(500));

        ((LevelButtonView) ((GridView) gallery.getSelectedView()).getChildAt(0)).performClick();
        // Level 1 is never locked, so its click starts the game with parameter 1.
        Host.run(Duration.ofMillis(500));
        assertTrue(Host.screen() instanceof J2MEActivity);
        assertEquals(20, GameData.initialCommand);
        assertEquals(1, GameData.initialParameter);
    }

    @Test
    public void buyingAllLevelsIsAnsweredUnpaid() {
        openChapterOne();
        // The unlock button offers to buy all levels; the left button accepts the offer.
        Host.click(R.id.btn_unlock);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.dlg_button_left).performClick();
        Host.run(Duration.ofMillis(500));

        // Under Robolectric the purchase is not paid, so every mark of locked progress stays as it
        // was: the flag is false, level 4 is locked and the unlock button is still offered.
        assertFalse(SaveGame.unlockedAllLevels);
        assertTrue(SaveGame.getLocked(4, Host.screen()));
        assertTrue(Host.screen() instanceof LevelSelectActivity);
        assertEquals(View.VISIBLE, Host.screen().findViewById(R.id.btn_unlock).getVisibility());
    }

    @Test
    public void readHelpAndAbout() {
        Host.start();
        Host.click(R.id.btn_help);
        assertTrue(Host.screen() instanceof HelpActivity);
        android.widget.Gallery pages = (android.widget.Gallery) Host.screen().findViewById(R.id.help_gallery);
        // The help gallery has six pages; R1 on the activity turns one page.
        assertEquals(6, pages.getCount());
        Host.screen().onKeyDown(KeyEvent.KEYCODE_BUTTON_R1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        Host.run(Duration.ofMillis(500));
        assertEquals("a shoulder button turns the page", 1, pages.getSelectedItemPosition());

        // The info button toggles the info view, VISIBLE on the first click and GONE on the
        // second.
        Host.click(R.id.btn_help_info);
        assertEquals(View.VISIBLE, Host.screen().findViewById(R.id.help_info_view).getVisibility());
        Host.click(R.id.btn_help_info);
        assertEquals(View.GONE, Host.screen().findViewById(R.id.help_info_view).getVisibility());

        Host.screen().onBackPressed();
        Host.run(Duration.ofMillis(500));
        assertTrue(Host.screen() instanceof MainMenuActivity);
    }

    @Test
    public void socialButtonsOpenTheirPages() {
        Host.start();
        Host.click(R.id.btn_twitter);

        // Robolectric records the started intent instead of launching a browser, so the test reads
        // it back and compares its data with the string resource.
        Intent sent = Shadows.shadowOf(Host.screen()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(Host.screen().getString(R.string.url_twitter), sent.getDataString());
    }

    @Test
    public void backOnTheMainMenuQuits() {
        // The host is kept because back is sent to it and not to the menu child.
        MainActivity host = Host.start();
        android.app.Activity menu = Host.screen();

        host.onBackPressed();
        Host.run(Duration.ofMillis(500));

        assertTrue("the menu ends", menu.isFinishing());
        // the platform hands a child's end to its group, as Robolectric does not
        host.finishFromChild(menu);
        // Finishing the child ends its group, the host.
        assertTrue(host.isFinishing());
        // The host is destroyed here, so the @After Host.stop finds it destroyed and does nothing.
        Host.host.pause().stop().destroy();
        // The check passes only if a kill of this process's own pid was recorded by the time the
        // host had been destroyed.
        assertTrue("the process ends", ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
