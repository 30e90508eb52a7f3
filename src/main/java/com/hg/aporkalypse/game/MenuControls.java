/*
 * Shows a page of controls help that links to neighbouring pages through its ControlNext item.
 * init copies that item's previous and next menu states; key 3 then opens the previous page and
 * key 4 the next, each clearing the active menu's history. A pointer press that hits no item
 * starts horizontal swipe tracking, onPointerMove cancels the swipe when it reverses, and
 * onPointerReleased turns a finished swipe into key 4 (leftward) or key 3 (rightward).
 * drawComponents stacks the items from the menu centre and publishes the ControlImage's position
 * in static fields.
 */
package com.hg.aporkalypse.game;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.menu.IMenuItem;
import com.hg.aporkalypse.menu.Menu;
import com.hg.aporkalypse.menu.item.ControlButton;
import com.hg.aporkalypse.menu.item.ControlImage;
import com.hg.aporkalypse.menu.item.ControlNext;
import com.hg.j2me.lcdui.Graphics;

public class MenuControls extends Menu {
    /**
     * The last ControlImage position seen by drawComponents, updated on every draw.
     */
    public static int controlImageX = 0;
    public static int controlImageY = 0;
    /**
     * Menu states taken from ControlNext; -1 means there is no page in that direction, so the key
     * falls through to Menu.
     */
    protected int nextState = -1;
    protected int prevState = -1;
    /**
     * Swipe tracking: the start x, or -1 when no swipe is active, plus the furthest left and right
     * x reached.
     */
    private int pointerStartX = -1;
    private int pointerMaxX = -1;
    private int pointerMinX = -1;

    @Override
    public void init() {
        super.init();
        ControlNext controlNext = getControlNextItem();
        if (controlNext != null) {
            this.nextState = controlNext.getNextMenu();
            this.prevState = controlNext.getPrevMenu();
        }
    }

    @Override
    public boolean onKeyPressed(int keyCode, boolean clicked, boolean longPressed) {
        switch (keyCode) {
            case 3:
                if (this.prevState != -1) {
                    setState(this.prevState, this.parameter, false);
                    HG.getActiveMenu().clearHistory();
                    return true;
                }
                break;
            case 4:
                if (this.nextState != -1) {
                    setState(this.nextState, this.parameter, false);
                    HG.getActiveMenu().clearHistory();
                    return true;
                }
                break;
        }
        return super.onKeyPressed(keyCode, clicked, longPressed);
    }

    @Override
    public boolean onPointerPressed(int x, int y, boolean performClick, boolean multiple) {
        boolean result = true;
        boolean isSelected = false;
        int hitDirectionArrow = 0;
        if (hitDirectionArrow == 0) {
            // A press the base menu handles resets swipe tracking. Otherwise the press begins a
            // swipe at x and reports false.
            if (super.onPointerPressed(x, y, performClick, multiple)) {
                this.pointerMinX = -1;
                this.pointerMaxX = -1;
                this.pointerStartX = -1;
            } else {
                this.pointerMinX = x;
                this.pointerMaxX = x;
                this.pointerStartX = x;
                result = false;
            }
        } else {
            if (performClick) {
                if (hitDirectionArrow == -1) {
                    isSelected = onKeyPressed(3, multiple, false);
                } else if (hitDirectionArrow == 1) {
                    isSelected = onKeyPressed(4, multiple, false);
                }
            }
            result = isSelected;
        }
        return result;
    }

    @Override
    public boolean onPointerMove(int pointerX, int pointerY, int referenceX, int referenceY) {
        // A swipe stays valid only while it moves one way. Movement within POINTER_CLICK_TOLERANCE
        // of the start is ignored. Past that, the opposite extent must still equal the start, and
        // the pointer may drift back no more than the tolerance from its furthest point. Example
        // with tolerance 10 from 200: moving to 180 and then 150 sets min to 150, but moving back
        // to 165 cancels the swipe.
        if (this.pointerStartX != -1) {
            if (pointerX < this.pointerStartX - Config.POINTER_CLICK_TOLERANCE) {
                if (this.pointerStartX == this.pointerMaxX) {
                    if (this.pointerMinX + Config.POINTER_CLICK_TOLERANCE > pointerX) {
                        this.pointerMinX = Math.min(this.pointerMinX, pointerX);
                    } else {
                        this.pointerStartX = -1;
                    }
                } else {
                    this.pointerStartX = -1;
                }
            } else if (pointerX > this.pointerStartX + Config.POINTER_CLICK_TOLERANCE) {
                if (this.pointerStartX == this.pointerMinX) {
                    if (this.pointerMaxX - Config.POINTER_CLICK_TOLERANCE < pointerX) {
                        this.pointerMaxX = Math.max(this.pointerMaxX, pointerX);
                    } else {
                        this.pointerStartX = -1;
                    }
                } else {
                    this.pointerStartX = -1;
                }
            }
        }
        return super.onPointerMove(pointerX, pointerY, referenceX, referenceY);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        super.onPointerReleased(x, y);
        // Runs after the base handler. Only one extent can differ from the start, because moving
        // the other way cancels the swipe. A leftward swipe maps to key 4 (next page) and a
        // rightward one to key 3.
        if (this.pointerStartX != -1) {
            if (this.pointerMinX < this.pointerStartX) {
                onKeyPressed(4, false, false);
            } else if (this.pointerMaxX > this.pointerStartX) {
                onKeyPressed(3, false, false);
            }
        }
    }

    public final ControlNext getControlNextItem() {
        // Returns the first ControlNext among the items, or null when there is none.
        int itemCount = this.items.length;
        for (int i = 0; i < itemCount; i++) {
            if (this.items[i] instanceof ControlNext) {
                return (ControlNext) this.items[i];
            }
        }
        return null;
    }

    @Override
    public void drawComponents(Graphics g) {
        int itemHeight = 0;
        // The first item's top sits at the vertical centre of the menu area, moved up by
        // scrollOffset, and each later item follows directly below.
        int itemY = (this.menuAreaTop + (this.menuAreaHeight / 2)) - this.scrollOffset;
        for (int index = 0; index < this.itemCount; index++) {
            IMenuItem item = this.items[index];
            itemHeight = item.getHeight();
            // Items wholly above the top border are skipped. Drawn items get the current-item
            // geometry and a clip limited to the menu area.
            if (itemY + itemHeight > this.menuBorderTop) {
                this.currentItemX = this.menuAreaLeft;
                this.currentItemY = itemY;
                this.currentItemTextY = (itemHeight / 2) + itemY;
                this.currentItemWidth = this.menuAreaWidth;
                this.currentItemHeight = itemHeight;
                g.setClip(g.getClipX(), this.menuAreaTop, g.getClipWidth(), this.menuAreaHeight);
                item.draw(g);
            }
            // Recorded whether or not the item was drawn.
            if (item instanceof ControlImage) {
                controlImageX = ((ControlImage) item).getControlImageX();
                controlImageY = ((ControlImage) item).getControlImageY();
            }
            itemY += itemHeight;
            // Once an item ends below the menu area the loop stops, unless that item is a
            // ControlButton or ControlImage, in which case the next item is still processed.
            if (itemY <= this.menuAreaBottom) {
                continue;
            } else if (!(item instanceof ControlButton) && !(item instanceof ControlImage)) {
                break;
            }
        }
        switch (this.style) {
        }
    }
}
