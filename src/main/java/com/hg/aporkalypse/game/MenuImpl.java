/*
 * Supplies the game-specific hooks a Menu calls. On init and on entering a state they set border
 * sizes and edit menu items, they toggle game flags and coin counts on commands, and they supply
 * default option bytes and demo sounds. Background drawing runs from drawMenuBackground into
 * renderMenuBackground, which clears the screen and then draws the ambient and volcano layers.
 * Volcano balls live in the shared static vulcanoBallData table, one row per ball, and
 * calculateVulcanoEruption moves each row over HG.NOW starting from anchorX.
 */
package com.hg.aporkalypse.game;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.menu.IMenuItem;
import com.hg.aporkalypse.menu.Menu;
import com.hg.aporkalypse.menu.MenuDef;
import com.hg.aporkalypse.menu.item.Button;
import com.hg.aporkalypse.menu.item.Text;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;

public final class MenuImpl implements MenuDef {

	public static final int VULCANO_THROW_LEFT = 0;

	public static final int VULCANO_THROW_RIGHT = 1;

	/**
	 * Column indices into each ball row of vulcanoBallData. A row is processed while its
	 * VULCANOBALL_IMAGE entry is nonzero, and it is drawn only while VULCANOBALL_IS_VISIBLE is
	 * nonzero.
	 */
	public static final int VULCANOBALL_IMAGE = 0;
	public static final int VULCANOBALL_Y_PEAK = 1;
	public static final int VULCANOBALL_X_NOW = 2;
	public static final int VULCANOBALL_Y_NOW = 3;
	public static final int VULCANOBALL_X_SPEED = 4;
	public static final int VULCANOBALL_TIMESTART = 5;
	public static final int VULCANOBALL_TIME_AT_PEAK = 6;
	public static final int VULCANOBALL_TIME_AT_SPLASH = 7;
	public static final int VULCANOBALL_IS_VISIBLE = 8;
	public static final int VULCANOBALL_INFORMATION = 9;

	public static int drawingAnchorY;

	/* private vars */
	private static int[][] vulcanoBallData = new int[10][9];

	private static int scrollWaveModFrame1;

	private static int scrollWaveModFrame2;

	private static int scrollWaveModFrame3;

	private static int waterline;

	private static int anchorX;

	private static int anchorY;

	private static boolean throwingDirectionRight = true;

	private static int nextVulcanoSpawn;

	public static void onRun(Menu m) {
		switch (m.style) {
		default:
			break;
		}
	}

	public static void onEnterMenu(Menu m, int state) {
		onSizeChanged();
		switch (state) {
		case 1:
			m.insertMenuItem(new Text("(c) " + "02-12-2010 09:48:16".substring(6, 10), 1), 0);
			m.insertMenuItem(new Text(HG.instance.getAppProperty("MIDlet-Version"), 1), 6);
			break;

		case 10:
			if (Sound.getPlayingSound() != 0) {
				Sound.setBackgroundLoopGroup(1);
			}
			if (SaveGame.hasSave(J2MEActivity.getInstance())) {
				IMenuItem item = m.getMenuItem(0);
				// The first item is relabelled and given a new command only if it really is a
				// Button; any other item type is left unchanged.
				if (item instanceof Button) {
					Button button = (Button) item;
					button.setLabel(118);
					button.setCommand(3, -100);
				}
			}
			break;

		case 11:
			// Without a save, the item at index 3 is removed, so any later items in this menu
			// shift down by one.
			if (!SaveGame.hasSave(J2MEActivity.getInstance())) {
				m.removeMenuItem(3);
			}
			break;
			
		case 18:
			HG.backupOptions();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Every menu starts with a top border of SCALE*15/8, which is 15 at SCALE 8. Styles 4 and 5
	 * and the default style add font 3's height plus SCALE*5/8 only when the menu has a title.
	 */
	public static void onInitMenu(Menu m) {
		m.menuBorderTop = Config.SCALE * 15 / 8;
		switch (m.style) {
		case 3:
			m.menuBorderLeft = m.menuBorderRight = Config.SCALE * 40 / 8;
			// Style 3 replaces the computed top border with a quarter of the canvas height at top
			// and bottom, for example 80 on a 320-high canvas.
			m.menuBorderTop = m.menuBorderBottom = Gfx.canvasHeight / 4;
			m.opaque  = false;
			break;

		case 4:
			if (m.getTitle() != null) {
				m.menuBorderTop += Gfx.getFontHeight(3) + Config.SCALE * 5 / 8;
			}
			m.menuBorderTop += Config.SCALE * 15 / 8;
			break;

		case 5:
			if (m.getTitle() != null) {
				m.menuBorderTop += Gfx.getFontHeight(3) + Config.SCALE * 5 / 8;
			}
			break;

		default:
			m.menuBorderLeft = m.menuBorderRight = Config.SCALE * 10 / 8;
			if (m.getTitle() != null) {
				m.menuBorderTop += Gfx.getFontHeight(3) + Config.SCALE * 5 / 8;
			}
			break;
		}		
	}

	/**
	 * Style and state are checked independently, so a style 3 menu in state 16 gets resizeToFit(2)
	 * twice.
	 */
	public static void onPostInitMenu(Menu m) {
		switch (m.style) {
		case 3:
			m.resizeToFit(2);
			break;

		default:
			break;
		}
		switch (m.state) {
		case 16:
			m.resizeToFit(2);
			break;

		default:
			break;

		}
	}

	public static void onLeaveMenu(Menu m, int state) {
	}

	/**
	 * Commands 8 and 10 flip a flag each time they run. Command 11 writes a coin count of 0 for
	 * indices 0 to 60 one by one, while command 16 leaves the reset to SaveGame.resetCoins.
	 */
	public static void onCommand(Menu m, int command, int arg) {
		switch (command) {
		case 8:
			GameData.pigsCanJump = !GameData.pigsCanJump;
			break;

		case 10:
			GameData.controllThemAll = !GameData.controllThemAll;
			break;

		case 11:
			for (int i = 0; i < 61; i++) {
				SaveGame.setCoinCount(i, 0, J2MEActivity.getInstance());
			}
			break;

		case 16:
			SaveGame.resetCoins(J2MEActivity.getInstance());
			break;

		default:
			break;
		}
	}

	public static boolean onKeyPress(Menu m, int vkey, boolean doubleClick, boolean repeat) {
		boolean processed = false;
		switch (m.state) {

		default:
			break;
		}

		return processed;
	}

	public static boolean onPointerPressed(Menu m, int x, int y, boolean handled) {
		return false;
	}

	public static boolean onPointerMove(int x, int y, int userX, int userY) {
		return false;
	}

	public static void onPointerReleased(int x, int y) {
	}

	public static void drawMenuBackground(Graphics g, Menu m) {
		switch (m.style) {

		default:
			break;
		}

		renderMenuBackground(g, 0);
	}

	public static void renderMenuBackground(Graphics g, int arg) {
		Gfx.clearScreen(g, Gfx.getColor(9));
		drawAmbient(g, arg);
		drawVulcano(g, arg);
	}

	public static void drawMenu(Graphics g, Menu m) {
		String title = m.getTitle();
		int y = Config.SCALE * 4 / 8;

		switch (m.style) {
		case 3:
			y = Config.SCALE * 20 / 8;
			// fall through

		default:
			switch (m.state) {
			default:
				if (m.style != 4 && showMenuLogo(m)) {
				}
				m.drawComponents(g);
				return;
			}
		}
	}

	public static void drawMenuForeground(Graphics g, Menu m) {
		Gfx.resetClip(g);
		int style = m.style;
		int leftInd = m.getAcceptIcon();
		int rightInd = m.getDeclineIcon();

		if (m.canScrollDown) {
		}
		if (m.canScrollUp) {
		}

		if (leftInd != -1 && HG.NOW < GameData.keyLSKPressed) {
		}
		if (rightInd != -1 && HG.NOW < GameData.keyRSKPressed) {
		}
	}

	public static void drawAmbient(Graphics g, int arg) {
		drawSea(g, arg);
		drawGradient(g, arg);
	}

	public static void drawSea(Graphics g, int arg) {
	}

	public static void drawGradient(Graphics g, int arg) {
	}

	public static void drawVulcano(Graphics g, int arg) {
	}

	public static void fillVulcanoBallArray() {
		if (nextVulcanoSpawn > HG.NOW) {
			return;
		}

		for (int i = 0; i < vulcanoBallData.length; i++) {
			if (vulcanoBallData[i][VULCANOBALL_IS_VISIBLE] == 0) {

			}
		}
	}

	public static boolean vulcanoBallReachedBorders(int i) {
		if (vulcanoBallData[i][VULCANOBALL_Y_NOW] > waterline) {
			return true;
		}

		return false;
	}

	/**
	 * Spawning runs first. Every row with an image is then updated, including hidden ones, so the
	 * row keeps advancing and its splash keeps being drawn after the ball is hidden.
	 */
	public static void calculateVulcanoEruption(Graphics g, int arg) {
		fillVulcanoBallArray();
		for (int i = 0; i < vulcanoBallData.length; i++) {
			if (vulcanoBallData[i][VULCANOBALL_IMAGE] != 0) {

				// This test reads the y stored by the previous call, so a ball is hidden one
				// update after it crosses waterline.
				if (vulcanoBallReachedBorders(i)) {
					vulcanoBallData[i][VULCANOBALL_IS_VISIBLE] = 0;

					// The splash time is recorded only on the first crossing, so every later call
					// measures the splash from that same moment.
					if (vulcanoBallData[i][VULCANOBALL_TIME_AT_SPLASH] == 0) {
						vulcanoBallData[i][VULCANOBALL_TIME_AT_SPLASH] = HG.NOW;
					}

					drawSplashEffect(g, i, arg);
				}

				int timeDelta = HG.NOW - vulcanoBallData[i][VULCANOBALL_TIMESTART];
				// Time since the peak is divided by 30 before squaring, so y follows a parabola
				// that is symmetric around the peak. For example, 300 units before or after the
				// peak gives 10, and y = peak + 10*10*2/30 = peak + 6 with integer division.
				int timeDelta2 = (HG.NOW - vulcanoBallData[i][VULCANOBALL_TIME_AT_PEAK]) / 30;

				// x moves linearly: with X_SPEED 3 and 300 units since the start, x = anchorX +
				// 3*300/30 = anchorX + 30. A negative speed moves the ball left.
				vulcanoBallData[i][VULCANOBALL_X_NOW] = anchorX + ((vulcanoBallData[i][VULCANOBALL_X_SPEED] * timeDelta) / 30);
				vulcanoBallData[i][VULCANOBALL_Y_NOW] = vulcanoBallData[i][VULCANOBALL_Y_PEAK] + ((timeDelta2 * timeDelta2 * 2) / 30);
				if (vulcanoBallData[i][VULCANOBALL_IMAGE] != 0) {
					calculateSmokes(g, i, 100, arg);
				}

				if (vulcanoBallData[i][VULCANOBALL_IS_VISIBLE] != 0) {
					drawVulcanoBall(g, i, arg);
				}
			}
		}
	}

	public static void drawSplashEffect(Graphics g, int i, int arg) {
		// The x at the splash moment is recomputed with the flight formula, so the splash stays
		// where the ball landed while the row's X_NOW keeps moving.
		int timeDelta = vulcanoBallData[i][VULCANOBALL_TIME_AT_SPLASH] - vulcanoBallData[i][VULCANOBALL_TIMESTART];
		int currentX = anchorX + ((vulcanoBallData[i][VULCANOBALL_X_SPEED] * timeDelta) / 30);
		int currentTime = HG.NOW - vulcanoBallData[i][VULCANOBALL_TIME_AT_SPLASH];
	}

	public static void calculateSmokes(Graphics g, int i, int timeBetweenSmokes, int arg) {
	}

	public static void drawVulcanoBall(Graphics g, int i, int arg) {
		// arg shifts x. The frame is HG.NOW/100 modulo the image's horizontal frame count, so it
		// advances every 100 units and wraps; with 4 frames, NOW 1250 gives 12 % 4 = 0.
		Gfx.drawImage(g, vulcanoBallData[i][VULCANOBALL_X_NOW] + arg, vulcanoBallData[i][VULCANOBALL_Y_NOW], vulcanoBallData[i][VULCANOBALL_IMAGE],
				HG.NOW / 100 % Gfx.getImageProperty(vulcanoBallData[i][VULCANOBALL_IMAGE], Gfx.IMAGE_PROPERTY_FRAMES_X), 33);
	}

	public static void drawSmokes(Graphics g, int posX, int posY, int frame, int posAnchor) {
	}

	public static void onSizeChanged() {
	}

	/**
	 * Builds an 11-byte options block in which unset entries stay 0. 0xFF cast to byte is stored
	 * as -1.
	 */
	public static byte[] loadDefaultOptions() {
		byte[] options = new byte[11];
		options[8] = (byte) 0xFF;
		options[6] = 1;
		options[7] = 0;
		options[9] = 1;
		options[4] = 50;
		options[5] = 50;
		return options;
	}

	public static int getPreferredDemoSound(Menu m) {
		return 34;
	}

	public static int getPreferredDemoLoop(Menu m) {
		// Returns loop 1 when state 10 is in the menu history, the same group onEnterMenu selects
		// for state 10. Otherwise a valid game loop comes from SoundHandler.
		return !m.checkHistoryForState(10) ? SoundHandler.getValidGameLoop() : 1;
	}

	public static boolean showMenuLogo(Menu m) {
		return true;
	}

}
