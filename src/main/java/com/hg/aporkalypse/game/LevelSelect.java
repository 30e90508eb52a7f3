/*
 * Runs the level-select grid of 61 levels (indices 0 to 60) as static state. enter, or the first
 * drawScreen call, runs init, which sizes the tiles from the canvas and picks a starting
 * selection. The key and pointer handlers move selectedLevel and recompute scrollGoalY, and onRun
 * eases scrollOffsetY toward that goal on every tick. getLocked decides which levels may start;
 * startSelectedLevel either hands the level to HG or opens an info box in GameData.endBox, which
 * captures input until it is dismissed. Going back takes two steps: startBack marks LEAVING, and
 * onRun switches menus after a delay.
 */
package com.hg.aporkalypse.game;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.LevelData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.levelselect.PackGroupAdapter;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Language;
import com.hg.aporkalypse.util.Util;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;

public class LevelSelect {
    private static final int DURATION_ENTER = 300;
    private static final int ENTERING = 1;
    private static final int LEAVING = 2;
    private static final int NONE = 0;
    private static final int noIntroLevelOffset = 0;
    private static int tileWidth;
    private static int tileHeight;
    private static int scrollOffsetY;
    private static int scrollGoalY;
    private static int minScrollY;
    private static int maxScrollY;
    private static int insetX;
    private static int insetY;
    private static int rowWidth;
    /**
     * -2 means no choice has been made yet and makes init pick one; -1 means nothing is selected
     * (after a drag or a tap off the grid); otherwise it is a level index from 0 to 60.
     */
    private static int selectedLevel;
    private static boolean initialized;
    private static int timeStamp;
    private static int state;
    /**
     * HG.NOW time after which a held key counts as another press; onKeypress keeps it 300 ahead of
     * the last accepted press.
     */
    private static int nextKeypressTime;

    public static void enter() {
        GameData.endBox = null;
        Sound.setBackgroundLoopGroup(1);
        timeStamp = HG.NOW;
        // onRun only acts on LEAVING.
        state = ENTERING;
        init();
    }

    public static void init() {
        int i;
        // Runs only on the first init, so later calls from enter keep the current selection. It
        // picks the last level i from 2 to 60 whose coin count is -1 while level i-1's count is
        // not; it stays 0 if no level matches.
        if (selectedLevel == -2) {
            selectedLevel = 0;
            i = 2;
            while (i < 61) {
                if (SaveGame.getCoinCount(i, J2MEActivity.getInstance()) == -1) {
                    if (SaveGame.getCoinCount(i - 1, J2MEActivity.getInstance()) != -1) {
                        selectedLevel = i;
                    }
                }
                i++;
            }
        }
        // Four columns when the canvas is square or portrait, six in landscape. The grid spans 7/8
        // of the width with square tiles, so a 480-wide portrait canvas gives 420/4 = 105 pixels
        // per tile.
        if (Gfx.canvasHeight >= Gfx.canvasWidth) {
            rowWidth = 4;
        } else {
            rowWidth = 6;
        }
        tileWidth = ((Gfx.canvasWidth * 7) / 8) / rowWidth;
        tileHeight = tileWidth;
        // A left margin of one sixteenth of the width, plus half the spare room so that the map
        // block image sits centred in its cell.
        insetX = (Gfx.canvasWidth / 16) + ((tileWidth - Map.TILE_WIDTH) / 2);
        // The row of the last level (60) times the tile height, e.g. 15 * 105 = 1575; it is
        // adjusted below for the visible area.
        maxScrollY = (60 / rowWidth) * tileHeight;
        minScrollY = 0;
        i = Gfx.getFontHeight(3);
        int menuBorderTop = (i * 3) / 2;
        int menuBorderBottom = (Gfx.getImageHeight(136) * 5) / 4;
        int menuAreaTop = menuBorderTop;
        int menuAreaHeight = (Gfx.canvasHeight - menuBorderTop) - menuBorderBottom;
        // Row 0 is centred in the area between a header 1.5 font lines tall and a footer 1.25
        // times the height of image 136. Example: a height of 800, a font of 20 and an image of 40
        // give top 30 and area 720, so insetY = 30 + 307 = 337, minScrollY = 307 and maxScrollY =
        // 1575 - 413 + 105 = 1267.
        insetY = menuAreaTop + ((menuAreaHeight - tileHeight) / 2);
        minScrollY = (menuAreaHeight - tileHeight) / 2;
        maxScrollY = (maxScrollY - (menuAreaHeight - minScrollY)) + tileHeight;
        // Starts already scrolled to the selected row, clamped, so no easing runs on entry.
        scrollGoalY = (selectedLevel / rowWidth) * tileHeight;
        scrollGoalY = Math.min(Math.max(scrollGoalY, minScrollY), maxScrollY);
        scrollOffsetY = scrollGoalY;
        initialized = true;
    }

    private static int getBlockType(int levelIndex) {
        return Block.info[LevelData.levelBlock[levelIndex]][1];
    }

    /**
     * Returns true for any index outside 0 to 60. Levels 26 to 30 open once played (coin count 0
     * or more) or when pack 0's coin total reaches SaveGame.getCoinsNeeded; levels 52 to 60 follow
     * the same rule with pack 1. Every other level opens if it is level 0 or its predecessor has a
     * recorded count. Failing that, it still opens while fewer than three earlier levels of its
     * group (counted from 1, or from 31 for the second pack) are unrecorded, so up to two levels
     * may be skipped.
     */
    public static boolean getLocked(int i) {
        boolean locked = true;
        int k;
        if (i < 0 || i >= 61) {
            locked = true;
        } else if (SaveGame.unlockedAllLevels) {
            locked = false;
        } else if (i < 26 || i >= 31) {
            if (i >= 52) {
                if (SaveGame.getCoinCount(i, J2MEActivity.getInstance()) >= 0 ||
                        SaveGame.getCoinTotal(J2MEActivity.getInstance(), 1) >= SaveGame.getCoinsNeeded(i)) {
                    locked = false;
                } else {
                    locked = true;
                }
            } else if (i == 0 || (i > 0 && SaveGame.getCoinCount(i - 1, J2MEActivity.getInstance()) != -1)) {
                locked = false;
            } else {
                k = 0;
                for (int j = i >= 31 ? 31 : 1; j < i; j++) {
                    if (SaveGame.getCoinCount(j, J2MEActivity.getInstance()) == -1) {
                        k++;
                    }
                }
                if (k < 3) {
                    locked = false;
                } else {
                    locked = true;
                }
            }
        } else if (SaveGame.getCoinCount(i, J2MEActivity.getInstance()) >= 0 ||
                SaveGame.getCoinTotal(J2MEActivity.getInstance(), 0) >= SaveGame.getCoinsNeeded(i)) {
            locked = false;
        } else {
            locked = true;
        }
        return locked;
    }

    /**
     * For levels 26 to 30 the threshold is the smaller of 50i - 1200 and 10(i - 1), giving 100,
     * 150, 200, 250 and 290. For levels 52 to 60 it rises by 30 per level, from 50 to 290. Every
     * other level needs 0.
     */
    public static int getCoinsNeeded(int i) {
        int coinsToUnlockStage = 0;
        if (i < 31 && i >= 26) {
            coinsToUnlockStage = Math.min((i * 50) - 1200, (i - 1) * 10);
        } else if (i >= 52) {
            coinsToUnlockStage = 290 + ((i - 60) * 30);
        }
        return coinsToUnlockStage;
    }

    private static void drawLevelInfo(Graphics g, int column, int row, int level, boolean isSelected, int offset) {
        // The cell position is column and row times the tile size, shifted by the insets and the
        // current scroll. offset moves the cell horizontally, and the y term centres the block
        // image, including its depth, in the cell.
        int xpos = (tileWidth * column) + insetX + Map.TILE_WIDTH + offset;
        int ypos = (((tileHeight * row) + insetY) - scrollOffsetY) + ((tileHeight + Map.TILE_HEIGHT + Map.TILE_DEPTH) / 2);
        int blockType = getBlockType(level);
        Gfx.drawImage(g, xpos, ypos, blockType, 0, 40);
        SaveGame.getCoinCount(level, J2MEActivity.getInstance());
        if (getLocked(level)) {
        }
    }

    public static void drawScreen(Graphics g) {
        if (!initialized) {
            init();
        }
    }

    public static void onRun() {
        if (scrollOffsetY != scrollGoalY) {
            // Halves the remaining distance on each tick and snaps once it is within 2 pixels,
            // because integer halving alone would stall at a gap of 1. Going from 0 to 300 it
            // visits 150, 225, 262, 281, 290, 295 and 297, then snaps to 300.
            scrollOffsetY += (scrollGoalY - scrollOffsetY) / 2;
            if (Math.abs(scrollGoalY - scrollOffsetY) <= 2) {
                scrollOffsetY = scrollGoalY;
            }
        }
        switch (state) {
            case LEAVING:
                // After startBack, leaving the screen happens only from here.
                if (HG.NOW - timeStamp > DURATION_ENTER) {
                    executeBack();
                    break;
                }
                break;
        }
    }

    public static void onKeypress(int key, boolean longPressed) {
        // While an info box is open it takes every key. A short press of 6, 7 or 8 closes it, a
        // long press of those keys does nothing, and any other key goes to GameData.box.
        if (GameData.endBox != null) {
            switch (key) {
                case 6:
                case 7:
                case 8:
                    if (!longPressed) {
                        GameData.endBox = null;
                        return;
                    }
                    return;
                default:
                    GameData.box.onKeyPress(key, longPressed);
                    return;
            }
        }
        // Auto-repeat: a held key counts as a fresh press at most once per 300 of HG.NOW time, and
        // any short press restarts that wait. The cases below act only when longPressed ends up
        // false.
        if (longPressed) {
            if (HG.NOW > nextKeypressTime) {
                longPressed = false;
                nextKeypressTime = HG.NOW + 300;
            }
        } else {
            nextKeypressTime = HG.NOW + 300;
        }
        switch (key) {
            case 2:
                if (!longPressed) {
                    // Moves up one row; from the top row, and also from -1 when nothing is
                    // selected, it goes to level 0.
                    if (selectedLevel >= 0 + rowWidth) {
                        selectedLevel -= rowWidth;
                    } else {
                        selectedLevel = 0;
                    }
                    break;
                }
                break;
            case 3:
                if (!longPressed && selectedLevel > 0) {
                    selectedLevel--;
                    break;
                }
                break;
            case 4:
                if (!longPressed) {
                    // From -1 this lands on level 0. Going past 60 clamps to 60, which moving down
                    // a row does as well.
                    selectedLevel++;
                    if (selectedLevel >= 61) {
                        selectedLevel = 60;
                        break;
                    }
                }
                break;
            case 5:
                if (!longPressed) {
                    selectedLevel += rowWidth;
                    if (selectedLevel >= 61) {
                        selectedLevel = 60;
                        break;
                    }
                }
                break;
            case 6:
            case 7:
                if (!longPressed) {
                    startSelectedLevel();
                    break;
                }
                break;
            case 8:
                if (!longPressed) {
                    startBack();
                    break;
                }
                break;
        }
        // Recomputed after every key so that onRun scrolls the selected row into view. With
        // selectedLevel at -1 the row is 0, because integer division truncates toward zero.
        scrollGoalY = Math.min(Math.max((selectedLevel / rowWidth) * tileHeight, minScrollY), maxScrollY);
    }

    private static void startSelectedLevel() {
        // An unlocked level goes to HG.handleCommand(2, level). If sound 25 exists, it then plays
        // sound 25, 26 or 27, picked at random, and falls back to 25 when the picked sound is
        // missing.
        if (!getLocked(selectedLevel)) {
            HG.handleCommand(2, selectedLevel);
            if (Sound.isSoundAvailable(25)) {
                switch (Util.random(3)) {
                    case 0:
                        Sound.play(25);
                        break;
                    case 1:
                        if (!Sound.isSoundAvailable(26)) {
                            Sound.play(25);
                            break;
                        }
                        Sound.play(26);
                        break;
                    case 2:
                        if (!Sound.isSoundAvailable(27)) {
                            Sound.play(25);
                            break;
                        }
                        Sound.play(27);
                        break;
                    default:
                        break;
                }
                return;
            }
            return;
        }
        // A locked level plays sound 23 and opens an explanation box 7/8 of the canvas wide.
        // Levels locked by progression (below 26, and 31 to 51) get text 96. Coin-gated levels get
        // text 87 with the current pack's coin total over getCoinsNeeded, e.g. 120/200 for level
        // 28.
        if (Sound.isSoundAvailable(23)) {
            Sound.play(23);
        }
        if (selectedLevel < 26 || (selectedLevel >= 31 && selectedLevel < 52)) {
            GameData.endBox = GameData.box.createInfoBox(Language.get(96), (Gfx.canvasWidth * 7) / 8, Gfx.canvasHeight / 2);
            return;
        }
        GameData.endBox = GameData.box.createInfoBox(Language.get(87) + " " + SaveGame.getCoinTotal(J2MEActivity.getInstance(), PackGroupAdapter.sPackNumber) + "/" + getCoinsNeeded(selectedLevel), (Gfx.canvasWidth * 7) / 8, Gfx.canvasHeight / 2);
    }

    private static void startBack() {
        // Only records the request; onRun calls executeBack once the delay has passed.
        state = LEAVING;
        timeStamp = HG.NOW;
    }

    private static void executeBack() {
        HG.setMenuState(10);
    }

    private static int getPointerLevel(int x, int y) {
        // The row comes from y shifted by scroll and insetY; the column comes from equal slices of
        // the full canvas width, not the tile width. Example: y 400, scroll 307 and insetY 337
        // give 370/105 = row 3, and x 250 on a 480-wide canvas is column 2, so the level is 14.
        // Because division truncates, points up to one tile above row 0 still map to row 0.
        int selectedRow = (y + scrollOffsetY) - insetY;
        int selectedCol = x / (Gfx.canvasWidth / rowWidth);
        selectedRow /= tileHeight;
        int selectedLevel = ((0 + (rowWidth * selectedRow)) + selectedCol) - 0;
        // Cells past index 60 on the last row, and points below the grid, return -1.
        if (selectedLevel < 0 || selectedLevel >= 61) {
            return -1;
        }
        return selectedLevel;
    }

    public static void onPointerClick(int x, int y) {
        int button = Game.pointerGetPressSoftkeyArea(x, y);
        // With a box open, a tap inside it acts as button 6. Buttons 6, 7 and 8 close the box, and
        // every other tap is ignored.
        if (GameData.endBox != null) {
            if (GameData.box.insideCurrentBox(x, y)) {
                button = 6;
            }
            switch (button) {
                case 6:
                case 7:
                case 8:
                    GameData.endBox = null;
                    return;
                default:
                    return;
            }
        }
        switch (button) {
            case 7:
                if (selectedLevel != -1) {
                    startSelectedLevel();
                    return;
                }
                return;
            case 8:
                startBack();
                return;
            default:
                // A first tap on a tile selects it, and a second tap on the same tile starts it. A
                // tap off the grid clears the selection to -1.
                int pointedLevel = getPointerLevel(x, y);
                if (selectedLevel == pointedLevel) {
                    if (selectedLevel != -1) {
                        startSelectedLevel();
                        return;
                    }
                    return;
                }
                selectedLevel = pointedLevel;
                return;
        }
    }

    public static void onPointerPress(int x, int y) {
        if (GameData.endBox != null) {
            GameData.box.onPointerPress(x, y);
        }
    }

    public static void onPointerRelease(int x, int y) {
        if (GameData.endBox != null) {
            GameData.box.onPointerRelease(x, y);
        }
    }

    public static void onPointerDrag(int x, int y, int startX, int startY) {
        if (GameData.endBox != null) {
            GameData.box.onPointerDrag(x, y, startX, startY);
            return;
        }
        // Moves the target, not the current offset, so onRun eases the grid after the finger;
        // dragging down lowers scrollGoalY. Once the finger leaves the selected tile the selection
        // is cleared, so the next tap selects rather than starts.
        scrollGoalY -= y - startY;
        scrollGoalY = Math.min(Math.max(scrollGoalY, minScrollY), maxScrollY);
        if (selectedLevel != getPointerLevel(x, y)) {
            selectedLevel = -1;
        }
    }

    static {
        // selectedLevel -2 tells init to pick an initial level, and rowWidth 3 holds only until
        // init runs.
        insetX = 0;
        insetY = 0;
        rowWidth = 3;
        selectedLevel = -2;
        initialized = false;
    }
}
