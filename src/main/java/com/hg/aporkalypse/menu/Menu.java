/*
 * Builds and runs one screen of menu items from integer definition rows. setState looks up a row,
 * creates its items and lets MenuImpl hook the enter, then init sizes the area and fixes a
 * selection. Selection, scrolling and hit tests all walk the items summing getHeight, so heights
 * must stay the same between layout and input. Keys and pointer events go first to MenuImpl, then
 * to the selected item, and only then to the built-in navigation. back replays the state,
 * parameter and selection triples that setState pushed, and pops the menu when none are left.
 */
package com.hg.aporkalypse.menu;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.MenuImpl;
import com.hg.aporkalypse.menu.item.Button;
import com.hg.aporkalypse.menu.item.Checkbox;
import com.hg.aporkalypse.menu.item.ControlButton;
import com.hg.aporkalypse.menu.item.ControlImage;
import com.hg.aporkalypse.menu.item.ControlNext;
import com.hg.aporkalypse.menu.item.ImageAndText;
import com.hg.aporkalypse.menu.item.Slider;
import com.hg.aporkalypse.menu.item.Text;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Language;
import com.hg.j2me.lcdui.Graphics;

import java.util.HashMap;

/**
 * An in-game menu: a state of {@link MenuDef} built into items, laid out in the canvas less the
 * borders that MenuImpl sets, scrolled, navigated by keys and pointer, with a history of the
 * states it showed. Its commands go to HG.handleCommand.
 */
public class Menu {

	/**
	 * Set by drawComponents just before each item's draw, so items and drawItemText know their
	 * box; outside drawing they hold the last drawn item's values.
	 */
	public static int currentItemX;
	public static int currentItemY;
	public static int currentItemTextY;
	public static int currentItemWidth;
	public static int currentItemHeight;

	/**
	 * A definition row holds the state id, style, title, accept and decline icon, accept command
	 * and parameter, and decline command and parameter, followed by items of six ints each: kind
	 * and five arguments.
	 */
	private static final int DEF_HEADER = 9;
	private static final int DEF_ITEM = 6;
	private static HashMap<Integer, int[]> definitions;

	/**
	 * -1 means no state yet, so the first setState neither calls onLeaveMenu nor writes history.
	 */
	public int state = -1;
	public int style;
	public boolean opaque = true;
	protected int parameter = -1;

	public int menuBorderTop;
	public int menuBorderBottom;
	public int menuBorderLeft;
	public int menuBorderRight;
	public int menuAreaLeft;
	public int menuAreaTop;
	public int menuAreaWidth;
	public int menuAreaHeight;
	public int menuAreaBottom;
	public boolean canScrollUp;
	public boolean canScrollDown;

	protected int scrollOffset;
	protected IMenuItem[] items = new IMenuItem[0];
	protected int itemCount;

	private int titleId = -1;
	private int acceptIcon = -1;
	private int declineIcon = -1;
	private int acceptCommand = -1;
	private int acceptParameter;
	private int declineCommand = -1;
	private int declineParameter;
	private int selected = -1;
	private IMenuItem dragItem;
	/** Triples of state, parameter and selection. */
	private int[] history = new int[0];
	private int historySize;

	public Menu() {
	}

	public Menu(int state) {
		setState(state, -1, false);
	}

	/** Builds the lookup of the menu definitions once; later calls do nothing. */
	public static void readMenuTable() {
		if (definitions == null) {
			HashMap<Integer, int[]> table = new HashMap<Integer, int[]>();
			for (int[] definition : MenuDef.MENUS) {
				// Rows are keyed by their state id; a later row with the same id replaces an
				// earlier one.
				table.put(definition[0], definition);
			}
			definitions = table;
		}
	}

	/** Shows textId in a message box (style 3) over the current screen. */
	public static void showMessageBox(int textId, int image, int acceptCommand, int declineCommand) {
		// The box has no state, so no definition is read. Without a decline command the decline
		// key falls to back, which with an empty history pops the box.
		Menu box = new Menu();
		box.style = MenuDef.STYLE_MESSAGE;
		box.acceptIcon = MenuDef.ICON_ACCEPT;
		box.declineIcon = MenuDef.ICON_DECLINE;
		box.acceptCommand = acceptCommand;
		box.declineCommand = declineCommand;
		box.insertMenuItem(image >= 0 ? new ImageAndText(textId, image, 0) : new Text(textId), 0);
		HG.pushMenu(box);
	}

	public void setState(int state, int parameter) {
		setState(state, parameter, true);
	}

	public void setState(int state, boolean activateHistory) {
		setState(state, -1, activateHistory);
	}

	public void setState(int state, int parameter, boolean activateHistory) {
		int oldState = this.state;
		if (oldState >= 0) {
			MenuImpl.onLeaveMenu(this, oldState);
			if (activateHistory) {
				// Grows by 12 ints, room for four more triples.
				if (historySize + 3 > history.length) {
					int[] grown = new int[history.length + 12];
					System.arraycopy(history, 0, grown, 0, historySize);
					history = grown;
				}
				history[historySize++] = oldState;
				history[historySize++] = this.parameter;
				history[historySize++] = selected;
			}
		}
		this.state = state;
		this.parameter = parameter;
		// onEnterMenu runs after build and before init, so items it inserts are laid out and can
		// be selected by init.
		build(state);
		MenuImpl.onEnterMenu(this, state);
		init();
	}

	private void build(int state) {
		readMenuTable();
		int[] def = definitions.get(state);
		items = new IMenuItem[0];
		itemCount = 0;
		selected = -1;
		scrollOffset = 0;
		style = 0;
		titleId = acceptIcon = declineIcon = acceptCommand = declineCommand = -1;
		// An unknown state leaves an empty menu of style 0 with no title, icons or commands.
		if (def == null) {
			return;
		}
		style = def[1];
		titleId = def[2];
		acceptIcon = def[3];
		declineIcon = def[4];
		acceptCommand = def[5];
		acceptParameter = def[6];
		declineCommand = def[7];
		declineParameter = def[8];
		// A trailing group of fewer than six ints is ignored.
		for (int i = DEF_HEADER; i + DEF_ITEM <= def.length; i += DEF_ITEM) {
			insertMenuItem(createItem(def[i], def[i + 1], def[i + 2], def[i + 3], def[i + 4], def[i + 5]), itemCount);
		}
	}

	private static IMenuItem createItem(int kind, int a, int b, int c, int d, int e) {
		switch (kind) {
		case MenuDef.ITEM_BUTTON:
			return new Button(a, b, c);
		case MenuDef.ITEM_CHECKBOX:
			return new Checkbox(a, (byte) b, (byte) c, (byte) d);
		case MenuDef.ITEM_SLIDER:
			return new Slider((byte) a, b, c, d, e);
		case MenuDef.ITEM_IMAGE_AND_TEXT:
			return new ImageAndText(a, b, c, d);
		case MenuDef.ITEM_CONTROL_IMAGE:
			return new ControlImage(a, b);
		case MenuDef.ITEM_CONTROL_BUTTON:
			return new ControlButton(a, b, c);
		case MenuDef.ITEM_CONTROL_NEXT:
			return new ControlNext(a, b);
		// Any other kind becomes a Text of its first argument.
		default:
			return new Text(a);
		}
	}

	/** Lays the menu out: borders from MenuImpl, the area, the items, selection and scrolling. */
	public void init() {
		// Borders and opaque are reset on each layout, so MenuImpl.onInitMenu starts from defaults
		// rather than from the last screen's values.
		menuBorderTop = menuBorderBottom = menuBorderLeft = menuBorderRight = 0;
		opaque = true;
		MenuImpl.onInitMenu(this);
		menuAreaLeft = menuBorderLeft;
		menuAreaTop = menuBorderTop;
		menuAreaWidth = Gfx.canvasWidth - menuBorderLeft - menuBorderRight;
		menuAreaHeight = Gfx.canvasHeight - menuBorderTop - menuBorderBottom;
		menuAreaBottom = menuAreaTop + menuAreaHeight;
		for (int i = 0; i < itemCount; i++) {
			items[i].setMenu(this);
			items[i].revalidate();
		}
		// A stale or unselectable selection is dropped, and moveSelection from -1 tries index 0
		// upward; with no selectable item, selected stays -1.
		if (selected < 0 || selected >= itemCount || !items[selected].isSelectable()) {
			select(-1);
			moveSelection(1);
		}
		// scrollBy(0) only clamps the offset to the new area and refreshes the scroll flags.
		scrollBy(0);
		MenuImpl.onPostInitMenu(this);
	}

	/** Lays out again after being uncovered, keeping the selection. */
	public void reload() {
		// init keeps a selection that is still valid, so the selected item survives.
		init();
	}

	public void back() {
		if (historySize >= 3) {
			historySize -= 3;
			int oldSelection = history[historySize + 2];
			// false keeps this step from pushing the state it leaves back onto the history.
			setState(history[historySize], history[historySize + 1], false);
			// The old selection comes back only if it still points at a selectable item; otherwise
			// init's choice stays.
			if (oldSelection >= 0 && oldSelection < itemCount && items[oldSelection].isSelectable()) {
				select(oldSelection);
			}
		} else {
			HG.popMenu();
		}
	}

	public void clearHistory() {
		historySize = 0;
	}

	public boolean checkHistoryForState(int state) {
		// Steps by three and compares only the state slot of each triple.
		for (int i = 0; i < historySize; i += 3) {
			if (history[i] == state) {
				return true;
			}
		}
		return false;
	}

	public boolean onKeyPressed(int vkey, boolean doubleClick, boolean repeated) {
		// Order of handling: MenuImpl, then the selected item, then the built-in keys below. The
		// first to return true stops the rest.
		if (MenuImpl.onKeyPress(this, vkey, doubleClick, repeated)) {
			return true;
		}
		IMenuItem item = getSelectedItem();
		if (item != null && item.onKeyPressed(vkey, doubleClick, repeated)) {
			return true;
		}
		switch (vkey) {
		case 2:
			// moveSelection returns false at either end, so the key is reported as not handled.
			return moveSelection(-1);
		case 5:
			return moveSelection(1);
		case 6:
			return item != null && item.onClick();
		case 7:
			GameData.keyLSKPressed = HG.NOW + 200;
			if (acceptCommand != -1) {
				HG.handleCommand(acceptCommand, acceptParameter);
				return true;
			}
			// Without an accept command this key clicks the selected item.
			return item != null && item.onClick();
		case 8:
			GameData.keyRSKPressed = HG.NOW + 200;
			if (declineCommand != -1) {
				HG.handleCommand(declineCommand, declineParameter);
			} else {
				// Without a decline command this key goes back, which may pop the menu.
				back();
			}
			return true;
		default:
			return false;
		}
	}

	public boolean onKeyReleased(int vkey) {
		return false;
	}

	/**
	 * A press selects the selectable item under the pointer; a click on the accept or decline
	 * corner issues its command, on an item clicks it. False when nothing was hit.
	 */
	public boolean onPointerPressed(int x, int y, boolean performedClick, boolean doubleClick) {
		boolean handled = false;
		// The corner areas count only on a click and only in the bottom strip of
		// POINTER_SOFTKEY_HEIGHT; accept is on the left, decline on the right.
		if (performedClick && y >= Gfx.canvasHeight - Config.POINTER_SOFTKEY_HEIGHT) {
			if (acceptIcon != -1 && x < Config.POINTER_SOFTKEY_WIDTH) {
				HG.handleCommand(acceptCommand, acceptParameter);
				handled = true;
			} else if (declineIcon != -1 && x >= Gfx.canvasWidth - Config.POINTER_SOFTKEY_WIDTH) {
				HG.handleCommand(declineCommand, declineParameter);
				handled = true;
			}
		}
		if (!handled) {
			int index = getItemAt(y);
			if (index >= 0 && items[index].isSelectable()) {
				IMenuItem item = items[index];
				select(index);
				item.onPointerPressed(x, y, performedClick);
				if (performedClick) {
					item.onClick();
				} else {
					// A press without a click makes the item the drag target, so later moves go to
					// it instead of scrolling until onPointerReleased.
					dragItem = item;
				}
				handled = true;
			}
		}
		// MenuImpl hears every press, together with whether the menu took it.
		MenuImpl.onPointerPressed(this, x, y, handled);
		return handled;
	}

	/** Drags the item pressed on, or scrolls the content. */
	public boolean onPointerMove(int x, int y, int oldX, int oldY) {
		if (dragItem != null) {
			dragItem.onPointerMoved(x, y, oldX, oldY);
		} else {
			scrollBy(oldY - y);
		}
		MenuImpl.onPointerMove(x, y, oldX, oldY);
		return false;
	}

	public void onPointerReleased(int x, int y) {
		dragItem = null;
		MenuImpl.onPointerReleased(x, y);
	}

	public boolean onControlModeChanged(int newMode, int oldMode) {
		return false;
	}

	public void onRun() {
		MenuImpl.onRun(this);
	}

	/** Draws the items in the menu area from the top, less the scroll offset. */
	public void drawComponents(Graphics g) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		int y = menuAreaTop - scrollOffset;
		for (int i = 0; i < itemCount; i++) {
			int height = items[i].getHeight();
			// Items wholly above or below the area are skipped, but y still advances past them so
			// later items keep their place. With scrollOffset 30, a first item 40 high starts 30
			// above the area and is drawn, cut by the clip.
			if (y + height > menuAreaTop && y < menuAreaBottom) {
				currentItemX = menuAreaLeft;
				currentItemY = y;
				currentItemTextY = y + height / 2;
				currentItemWidth = menuAreaWidth;
				currentItemHeight = height;
				g.setClip(menuAreaLeft, menuAreaTop, menuAreaWidth, menuAreaHeight);
				items[i].draw(g);
			}
			y += height;
		}
		// Restores the caller's clip, which was changed for each item above.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** Draws lines[from..to-1] from currentItemY down, placed across the item by the anchor. */
	public void drawItemText(Graphics g, String[] lines, int from, int to, int font, int anchor, int style, int color1, int color2) {
		for (int k = from; k < to; k++) {
			Gfx.drawString(g, anchorX(anchor), currentItemY + (k - from) * Gfx.getFontHeight(font), lines[k], font, anchor, style, color1, color2);
		}
	}

	public void drawFixedItemText(Graphics g, String text, int font, int anchor, int style, int color1, int color2, int y) {
		Gfx.drawString(g, anchorX(anchor), y, text, font, anchor, style, color1, color2);
	}

	private static int anchorX(int anchor) {
		// HCENTER is tested first, so it wins over RIGHT; neither flag gives the left edge.
		if ((anchor & Graphics.HCENTER) != 0) {
			return currentItemX + currentItemWidth / 2;
		}
		return (anchor & Graphics.RIGHT) != 0 ? currentItemX + currentItemWidth : currentItemX;
	}

	public String getTitle() {
		return titleId >= 0 ? Language.get(titleId) : null;
	}

	public int getAcceptIcon() {
		return acceptIcon;
	}

	public int getDeclineIcon() {
		return declineIcon;
	}

	public IMenuItem getMenuItem(int index) {
		return items[index];
	}

	public int getMenuItemCount() {
		return itemCount;
	}

	public void insertMenuItem(IMenuItem item, int index) {
		if (itemCount == items.length) {
			IMenuItem[] grown = new IMenuItem[items.length + 4];
			System.arraycopy(items, 0, grown, 0, itemCount);
			items = grown;
		}
		// Shifts the tail right by one; index must lie between 0 and itemCount.
		System.arraycopy(items, index, items, index + 1, itemCount - index);
		items[index] = item;
		itemCount++;
		// Keeps the same item selected when one is inserted at or before it.
		if (selected >= index) {
			selected++;
		}
		// Only setMenu is called here; the item is laid out at the next init.
		item.setMenu(this);
	}

	public void removeMenuItem(int index) {
		System.arraycopy(items, index + 1, items, index, itemCount - index - 1);
		items[--itemCount] = null;
		// Removing the selected item leaves no selection, and the index of a later selected item
		// moves down by one.
		if (selected == index) {
			selected = -1;
		} else if (selected > index) {
			selected--;
		}
	}

	/** Shrinks the area to the content's height and, for VCENTER, centres it in the old area. */
	public void resizeToFit(int anchor) {
		// With an area 400 high, content 100 and VCENTER, the top moves down 150 and the height
		// becomes 100. Content taller than the area keeps the area's height. The borders are then
		// recomputed to match.
		int height = Math.min(getContentHeight(), menuAreaHeight);
		if ((anchor & Graphics.VCENTER) != 0) {
			menuAreaTop += (menuAreaHeight - height) / 2;
		}
		menuAreaHeight = height;
		menuAreaBottom = menuAreaTop + height;
		menuBorderTop = menuAreaTop;
		menuBorderBottom = Gfx.canvasHeight - menuAreaBottom;
		scrollBy(0);
	}

	private IMenuItem getSelectedItem() {
		return selected >= 0 && selected < itemCount ? items[selected] : null;
	}

	private void select(int index) {
		// Deselects the previous item first; index -1 only clears.
		if (selected >= 0 && selected < itemCount) {
			items[selected].setSelected(false);
		}
		selected = index;
		if (index >= 0) {
			items[index].setSelected(true);
		}
	}

	/** Selects the next selectable item in the direction and scrolls it into view. */
	private boolean moveSelection(int direction) {
		for (int i = selected + direction; i >= 0 && i < itemCount; i += direction) {
			if (items[i].isSelectable()) {
				select(i);
				// top is the item's offset in the content, the sum of the heights above it.
				int top = 0;
				for (int k = 0; k < i; k++) {
					top += items[k].getHeight();
				}
				int bottom = top + items[i].getHeight();
				// Scrolls the least needed to show the item: with items 50 high in a 120 area at
				// offset 0, selecting index 3 (150 to 200) scrolls by 200 - 0 - 120 = 80.
				if (top < scrollOffset) {
					scrollBy(top - scrollOffset);
				} else if (bottom > scrollOffset + menuAreaHeight) {
					scrollBy(bottom - scrollOffset - menuAreaHeight);
				}
				return true;
			}
		}
		return false;
	}

	private int getItemAt(int y) {
		// Points outside the visible area hit nothing, even where a scrolled item would lie.
		if (y < menuAreaTop || y >= menuAreaBottom) {
			return -1;
		}
		int top = menuAreaTop - scrollOffset;
		for (int i = 0; i < itemCount; i++) {
			top += items[i].getHeight();
			// top is now the item's bottom edge on screen, so the first bottom below y is the hit;
			// a point below the last item gives -1.
			if (y < top) {
				return i;
			}
		}
		return -1;
	}

	private int getContentHeight() {
		int height = 0;
		for (int i = 0; i < itemCount; i++) {
			height += items[i].getHeight();
		}
		return height;
	}

	/** Scrolls the content, kept within its height, and updates canScrollUp/Down. */
	private void scrollBy(int delta) {
		// max is 0 when the content fits. Content 300 in an area of 200 gives max 100, and
		// scrollBy(150) from 0 stops at 100 with canScrollDown false.
		int max = Math.max(0, getContentHeight() - menuAreaHeight);
		scrollOffset = Math.max(0, Math.min(max, scrollOffset + delta));
		canScrollUp = scrollOffset > 0;
		canScrollDown = scrollOffset < max;
	}
}
