/*
 * Draws the game screen's overlay layers onto a Graphics canvas: the HUD and its touch buttons,
 * the sliding in-game menu, fading direction-help arrows, loading and pause screens, and the piggy
 * bank coin tally. It also computes per-cell hidden and shadow flags for the block map. All
 * methods are static and share GameData fields. checkIngameHelpState advances the help state that
 * drawGame turns into an alpha, and getShadowFlags builds the mask that drawShadows draws.
 * updateBufferBitmap runs before the loading and pause screens draw into bufferCanvas and blit it
 * back, and touch areas go into GamePointer slots on every draw.
 */
package com.hg.aporkalypse.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.DeathPig;
import com.hg.aporkalypse.game.objects.HungerPig;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.game.objects.PestiPig;
import com.hg.aporkalypse.game.objects.WarPig;
import com.hg.aporkalypse.game.view.CharacterCamera;
import com.hg.aporkalypse.game.view.ChaseCamera;
import com.hg.aporkalypse.game.view.FreeCameraImpr;
import com.hg.aporkalypse.menuactivity.DecisionMaker;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.KeyHandler;
import com.hg.aporkalypse.util.Language;
import com.hg.j2me.lcdui.Graphics;

public class DrawFunctions {

	/**
	 * Pressed buttons are drawn at 95% size, scaled around the button centre, so a press shows as
	 * a small shrink without moving the button.
	 */
	private static final float				SCALE_BUTTON_PRESS	= 0.95f;

	/**
	 * Alpha of the black layer drawn over the game below the open in-game menu; 127 of 255 is
	 * roughly half transparent.
	 */
	private static final int				OPTION_MENU_OVERLAY_ALPHA	= 127;
	/**
	 * Recomputed on every drawHUD call: it is reset to true, then cleared during the hidden phases
	 * of the hurt flash.
	 */
	private static boolean drawCoinBox = true;

	// the following fields are for a descriptive overview about the categories in the ingame menu
	// in the format
	// [MENU_IMG_ID, TOUCHPOINTER_ID, GFX2_FRAME_ID]
	public final static int[][]				ingameMenuFields			= {
			{ 125, 6, 0 }, { 129, 7, 4 }, { 126, 4, 1 }, { 127, 5, 2 }, { 128, 8, 3 } };

	// flag to turn the virtual dpad on/off
	private static final boolean			SHOW_VIRTUAL_DPAD			= true;

	/**
	 * States of the help-arrow cycle, advanced in checkIngameHelpState as GONE, APPEAR, SHOW,
	 * DISAPPEAR and back to GONE. The *_TIME values are durations in GameData.TIME units: the idle
	 * time before the arrows return, the fade-in length and the fade-out length.
	 */
	public final static int INGAME_HELP_GONE = 0;
	public final static int INGAME_HELP_APPEAR = 1;
	public final static int INGAME_HELP_SHOW = 2;
	public final static int INGAME_HELP_DISAPPEAR = 3;
	public final static int INGAME_HELP_WAIT_FOR_APPEAR_TIME = 8000;
	public final static int INGAME_HELP_APPEAR_TIME = 500;
	public final static int INGAME_HELP_DISAPPEAR_TIME = 1000;
	/**
	 * Help arrows are only managed on levels up to and including this value; on higher levels the
	 * state is left untouched.
	 */
	private static final int INGAME_HELP_MAX_LEVEL = 3;
	/**
	 * Advances ingameHelpState from the current GameData.TIME; drawGame reads the state and
	 * ingameHelpTime to compute the arrows' alpha.
	 */
	public static void checkIngameHelpState() {
		if (GameData.level <= INGAME_HELP_MAX_LEVEL){
			// the help arrows are only shown for the touch dpad with legacy controls
			if (KeyHandler.getControlMode() != 2 || !GameData.useLegacyControls){
				// Outside the touch-dpad legacy mode the arrows are kept hidden and the idle timer
				// restarts on each call, so after switching into that mode a full
				// INGAME_HELP_WAIT_FOR_APPEAR_TIME passes before they appear, unless the level-1
				// first showing below applies.
				GameData.ingameHelpLastPointerInput = GameData.TIME;
				GameData.ingameHelpState = INGAME_HELP_GONE;
			} else {
				// The state only advances while the camera follows a character; with any other
				// camera it stays where it is.
				if (GameData.camera instanceof CharacterCamera){
					switch (GameData.ingameHelpState){
					case INGAME_HELP_GONE:
						// First showing on level 1: while ingameHelpTime is still 0 the arrows
						// start at once. ingameHelpTime is backdated by the whole fade, so
						// drawGame computes full alpha straight away (255 * 500 / 500 = 255) and
						// the next call moves on to SHOW. The last pointer input is set to TIME -
						// 2 so the SHOW exemption below can keep the arrows up.
						if (GameData.level == 1 && GameData.ingameHelpTime == 0 && GameData.TIME > 0 && GameData.camera instanceof CharacterCamera){
							GameData.ingameHelpState = INGAME_HELP_APPEAR;
							GameData.ingameHelpTime = GameData.TIME - INGAME_HELP_APPEAR_TIME;
							GameData.ingameHelpLastPointerInput = GameData.TIME - 2;
							break;
						}
						// Otherwise the arrows return only when no pointer is down and no pointer
						// input was recorded for more than INGAME_HELP_WAIT_FOR_APPEAR_TIME. For
						// example, with the last input at 1000 they appear from TIME 9001 on.
						if (!KeyHandler.isPointerPressed()){
							if (GameData.TIME - GameData.ingameHelpLastPointerInput > INGAME_HELP_WAIT_FOR_APPEAR_TIME){
								GameData.ingameHelpState = INGAME_HELP_APPEAR;
								GameData.ingameHelpTime = GameData.TIME;
							}
						}
						break;
					case INGAME_HELP_APPEAR:
						if (GameData.TIME - GameData.ingameHelpTime > INGAME_HELP_APPEAR_TIME){
							GameData.ingameHelpState = INGAME_HELP_SHOW;
						}
						break;
					case INGAME_HELP_SHOW:
						// SHOW ends once a pointer input was recorded after ingameHelpTime. The
						// exception keeps the level-1 first showing visible: when it started
						// before TIME 500, ingameHelpTime is negative and the backdated input is
						// at most 3 * HG.CURRENT_DELAY, so the arrows stay until a newer input
						// arrives.
						if (!(GameData.level == 1 && GameData.ingameHelpTime < 0 && GameData.ingameHelpLastPointerInput <= HG.CURRENT_DELAY * 3)
								&& GameData.ingameHelpLastPointerInput > GameData.ingameHelpTime){
							GameData.ingameHelpTime = GameData.TIME;
							GameData.ingameHelpState = INGAME_HELP_DISAPPEAR;
						}
						break;
					case INGAME_HELP_DISAPPEAR:
						// After the fade-out the cycle returns to GONE, where the idle timer
						// decides when the arrows come back.
						if (GameData.TIME - GameData.ingameHelpTime > INGAME_HELP_DISAPPEAR_TIME){
							GameData.ingameHelpState = INGAME_HELP_GONE;
							GameData.ingameHelpTime = GameData.TIME;
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Off-screen buffer used by the loading and pause screens when GameData.useBitmapBufferDraw is
	 * on. They draw into bufferCanvas at bufferCanvasWidth x bufferCanvasHeight and blit
	 * bufferBitmap back through bufferMatrix, which scales by bufferScale. bufferSystemFactor is
	 * the requested size factor; bufferBitmapFactor is the factor the current bitmap was built
	 * with.
	 */
	public static Bitmap bufferBitmap = null;
	public static Canvas bufferCanvas = null;
	public static Matrix bufferMatrix = null;
	public static float bufferScale = 1f;
	public static float bufferBitmapFactor = 1f;
	public static float bufferSystemFactor = 1f;
	public static int bufferCanvasWidth = 0;
	public static int bufferCanvasHeight = 0;
	
	/**
	 * Draws four arrows around the centre of the area above the ad banner: left and right at a
	 * quarter and three quarters of the width, up and down at half and one and a half times the
	 * centre height. On an 800x480 canvas without a banner they centre at x 200 and 600 and at y
	 * 120 and 360. An alpha below 0 draws nothing, and 255 or more draws fully opaque without a
	 * Paint.
	 */
	public static void drawIngameHelp(Graphics g, int alpha){
		if (alpha < 0){
			return;
		}
		int x = Gfx.canvasWidth / 2;
		int y = (Gfx.canvasHeight - GameData.adBannerHeight) / 2;
		Canvas c = g.getCanvas();
		Paint p = null;
		if (alpha < 255){
			p = new Paint();
			p.setAlpha(alpha);
		}
		// Only bdHelpDn is checked, so this relies on getBitmapDrawbles also filling the up and
		// right drawables.
		if (GameData.currentMap.bdHelpDn == null){
			GameData.currentMap.getBitmapDrawbles();
		}
		Bitmap helpDn = GameData.currentMap.bdHelpDn.getBitmap();
		Bitmap helpUp = GameData.currentMap.bdHelpUp.getBitmap();
		Bitmap helpRt = GameData.currentMap.bdHelpRt.getBitmap();
		float upDrawX = x - helpUp.getWidth() / 2;
		float downDrawX = x - helpDn.getWidth() / 2;
		float drawYRtLt = y - helpRt.getHeight() / 2;
		// the left arrow is the mirrored right arrow
		Matrix m = new Matrix();
		// The mirror is applied about the bitmap's own centre first; the result is then moved so
		// its centre lands at a quarter of the width.
		m.preScale(-1, 1, helpRt.getWidth() / 2, helpRt.getHeight() / 2);
		m.postTranslate((x / 2) - helpRt.getWidth() / 2, drawYRtLt);
		c.drawBitmap(helpRt, m, p);
		c.drawBitmap(helpRt, x * 1.5f - helpRt.getWidth() / 2, drawYRtLt, p);
		c.drawBitmap(helpDn, downDrawX, y * 1.5f - helpDn.getHeight() / 2, p);
		c.drawBitmap(helpUp, upDrawX, y / 2 - helpUp.getHeight() / 2, p);
	}
	
	/**
	 * HUD variant for text boxes. It optionally draws the coin box, the left and right buttons at
	 * the bottom corners above the ad banner (a frame of -1 hides one), and half-size scroll
	 * arrows for the smartbox. xoffs and yoffs shift both buttons, and each button's touch area
	 * goes to GamePointer slot 0 or 1.
	 */
	public static void drawTextboxHUD(Graphics g, int xoffs, int yoffs, boolean coinhud, Smartbox smartbox, int lskFrame, int rskFrame){
		if (coinhud){
			int w;
			int x;
			int y;
			int frm;
			int frm_x;
			Gfx.drawImage(g, Gfx.canvasWidth, 0, 101, 0, 24);
			y = Gfx.getImageHeight(101) / 2;
			w = Gfx.getImageWidth(102);
			// The counter starts four digit widths from the right edge: one symbol frame, then the
			// tens and ones digits. Only two digits are shown, so 137 coins appear as 37:
			// (137/10)%10 = 3 and 137%10 = 7.
			x = Gfx.canvasWidth - w - (w * 3);
			Gfx.drawImage(g, x, y, 102, 10, 6);
			frm_x=10;
			while(frm_x>0){
				x+=w;
				frm=(GameData.levelCoinsCollected/frm_x)%(10);
				Gfx.drawImage(g, x, y, 102, frm, 6);
				frm_x/=10;
			}
		}
		if (lskFrame != -1){
			// keyLSKPressed holds the time until which the button counts as pressed; while HG.NOW
			// is before it, the button is drawn shrunk.
			boolean keyLSKpressed = HG.NOW < GameData.keyLSKPressed;
			int x = 0 + xoffs;
			int y = Gfx.canvasHeight - GameData.adBannerHeight + yoffs;
			int buttonW = Gfx.getImageWidth(136);
			int buttonH = Gfx.getImageHeight(136);
			if (keyLSKpressed) {
				// shrink the pressed button, needs a real save/restore
				g.getCanvas().save();
				g.getCanvas().scale(SCALE_BUTTON_PRESS, SCALE_BUTTON_PRESS, x + buttonW / 2, y - buttonH / 2);
			}
			Gfx.drawImage(g, x, y, 136, 0, 36);
			Gfx.drawImage(g, x + buttonW / 2, y - buttonH / 2, lskFrame, 0, 3);
			GamePointer.getInstance().set(0, x, y - buttonH, buttonW, buttonH);
			// When DecisionMaker reports physical keys, image 7 is drawn just right of the button.
			if (DecisionMaker.getInstance().hasPsxKeys()) {
				Gfx.drawImage(g, x + buttonW, y, 7, 0, 36);
			}
			if (keyLSKpressed) {
				g.getCanvas().restore();
			}

		}
		if (rskFrame != -1){
			boolean keyRSKpressed = HG.NOW < GameData.keyRSKPressed;
			// The right button is anchored on the right edge, so its touch rectangle starts one
			// button width to the left.
			int x = Gfx.canvasWidth + xoffs; 
			int y = Gfx.canvasHeight - GameData.adBannerHeight + yoffs;
			int buttonW = Gfx.getImageWidth(136);
			int buttonH = Gfx.getImageHeight(136);
			if (keyRSKpressed) {
				// shrink the pressed button, needs a real save/restore
				g.getCanvas().save();
				g.getCanvas().scale(SCALE_BUTTON_PRESS, SCALE_BUTTON_PRESS, x - buttonW / 2, y - buttonH / 2);
			}
			Gfx.drawImage(g, x, y, 136, 0, 40);
			Gfx.drawImage(g, x - buttonW / 2, y - buttonH / 2, rskFrame, 0, 3);
			GamePointer.getInstance().set(1, x - buttonW, y - buttonH, buttonW, buttonH);
			if (DecisionMaker.getInstance().hasPsxKeys()) {
				Gfx.drawImage(g, x - buttonW, y, 8, 0, 40);
			}
			if (keyRSKpressed) {
				g.getCanvas().restore();
			}

		}
		if (smartbox != null){
			//draw smartbox scroll indicators
			int y = Gfx.canvasHeight - Gfx.getImageHeight(136) / 2 - GameData.adBannerHeight;
			if (GameData.currentMap.bdHelpDn == null){
				GameData.currentMap.getBitmapDrawbles();
			}
			Canvas c = g.getCanvas();
			c.save();
			
			c.scale(0.5f, 0.5f, Gfx.canvasWidth / 2, y);
			// The up arrow appears when the content is scrolled at all, and the down arrow while
			// content remains below the visible part. Height 100, content_height 250 and scroll_y
			// 120 give 100 < 130, so it shows; at scroll_y 150 it disappears.
			if (smartbox.scroll_y > 0){
				Bitmap b = GameData.currentMap.bdHelpUp.getBitmap();
				c.drawBitmap(b, Gfx.canvasWidth / 2 - Config.SCALE * 4 / 8 - b.getWidth(), y - b.getHeight() / 2, null);
			}
			if (smartbox.height < smartbox.content_height - smartbox.scroll_y){
				Bitmap b = GameData.currentMap.bdHelpDn.getBitmap();
				c.drawBitmap(b, Gfx.canvasWidth / 2 + Config.SCALE * 4 / 8, y - b.getHeight() / 2, null);
			}
			c.restore();
		}
	}
	// ingame HUD
	public static void drawHUD(Graphics g) {
		// hudOffsX slides the coin box up and the left-edge buttons out, and h is the height of
		// black bars at the top and bottom. Both are animated over 200 units of GameData.TIME
		// after a camera change: switching to the ChaseCamera moves them out, and any other camera
		// brings them back.
		GamePointer tp = GamePointer.getInstance();
		int hudOffsX = 0;
		int h = Gfx.canvasHeight / 8;
		final int boxImgHeight = Math.max(Gfx.getImageHeight(101), Gfx.getImageWidth(106));
		// At t=100, with boxImgHeight 40 and canvas height 480, hudOffsX is 20 and the bars are
		// 60*100/200 = 30 pixels high. After 200 the HUD stays fully shifted out, with bars 60
		// pixels high.
		if (GameData.camera instanceof ChaseCamera) {
			int t = GameData.TIME - GameData.cameraTime;
			if (t < 200) {
				hudOffsX = t * boxImgHeight / 200;
				h = h * t / 200;
			} else {
				hudOffsX = boxImgHeight;
			}
		} else {
			// With another camera the slide reverses: at t=50 hudOffsX is 40-10 = 30 and the bars
			// are 60-15 = 45 high. After 200 both are 0.
			int t = GameData.TIME - GameData.cameraTime;
			if (t < 200) {
				h = h - h * t / 200;
				Gfx.getImageHeight(101);
				hudOffsX = boxImgHeight - boxImgHeight * t / 200;
			} else {
				h = 0;
			}
		}

		// ingame mainmenu
		int upperBoxImgOffset = 0;
		// The in-game menu panel (the height of image 130) opens while viewMode is 2 and closes
		// otherwise. It animates over 200 units of HG.NOW since viewTime, not GameData.TIME.
		// Outside that window the closed panel offset stays 0.
		if (GameData.viewMode == 2) {
			upperBoxImgOffset = Gfx.getImageHeight(130);
			int t = HG.NOW - GameData.viewTime;
			if (t < 200) {
				upperBoxImgOffset = upperBoxImgOffset * t / 200;
			}
		} else {
			int t = HG.NOW - GameData.viewTime;
			if (t < 200) {
				final int l = Gfx.getImageHeight(130);
				upperBoxImgOffset = l - l * t / 200;
			}
		}
		if (h > 0) {
			g.setColor(0);
			g.fillRect(0, 0, Gfx.canvasWidth, h);
			g.fillRect(0, Gfx.canvasHeight - h, Gfx.canvasWidth, h);
		}

		drawCoinBox = true;
		// flash coinbox after user gets hurt
		if (GameData.flashCoinBox) {
			// During the hurt flash the coin box is hidden in every other 200-unit window: TIME 0
			// to 199 hidden, 200 to 399 shown, and so on until hurtTimer is reached.
			if (GameData.TIME / 200 % 2 < 1) {
				if (GameData.TIME < GameData.hurtTimer) {
					drawCoinBox = false;
				}
			}
		}

		// draw coin box + coins
		if (drawCoinBox) {
			// The box and its two-digit counter move up by hudOffsX with the rest of the HUD.
			Gfx.drawImage(g, Gfx.canvasWidth, -hudOffsX, 101, 0, 24);
			int y = Gfx.getImageHeight(101) / 2 - hudOffsX;
			int w = Gfx.getImageWidth(102);
			int x = Gfx.canvasWidth - w - (w * 3);
			Gfx.drawImage(g, x, y, 102, 10, 6);
			int frm_x = 10;
			while (frm_x > 0) {
				x += w;
				final int frm = (GameData.levelCoinsCollected / frm_x) % (10);
				Gfx.drawImage(g, x, y, 102, frm, 6);
				frm_x /= 10;
			}
		}

		// Buttons, menu and dpad are drawn only when the text box does not have focus, so their
		// GamePointer slots are not set then.
		if (!GameData.box.hasFocus()) {
			boolean alternativButtons = DecisionMaker.getInstance().hasPsxKeys();

			// draw buttons
			int frame = 106;
			// The slot-0 button is hidden when the map has fewer than two characters, and when
			// physical keys exist while the keyboard is visible.
			if (GameData.currentMap.characters.size() < 2 || (alternativButtons && GameData.keyboardVisible)) {
				frame = -1;
			}
			if (frame != -1) {
				final boolean keyLSKpressed = HG.NOW < GameData.keyLSKPressed;
				int x = -hudOffsX;
				int y = Gfx.canvasHeight * 3 / 4;
				int buttonW = Gfx.getImageWidth(136);
				int buttonH = Gfx.getImageHeight(136);
				if (keyLSKpressed) {
					// shrink the pressed button, needs a real save/restore
					g.getCanvas().save();
					g.getCanvas().scale(SCALE_BUTTON_PRESS, SCALE_BUTTON_PRESS, x + buttonW / 2, y - buttonH / 2);
				}
				Gfx.drawImage(g, x, y, 136, 0, 36);
				Gfx.drawImage(g, x + buttonW / 2, y - buttonH / 2, frame, 0, 3);
				tp.set(0, x, y - buttonH, buttonW, buttonH);

				if (keyLSKpressed) {
					g.getCanvas().restore();
				}
			}

			// The slot-1 button's icon switches to frame 124 while the free camera is active.
			if (!alternativButtons || !GameData.keyboardVisible) {
				final boolean keyRSKpressed = HG.NOW < GameData.keyRSKPressed;
				frame = 123;
				if (GameData.camera instanceof FreeCameraImpr) {
					frame = 124;
				}

				int x = -hudOffsX;
				int y = Gfx.canvasHeight / 2;
				int buttonW = Gfx.getImageWidth(136);
				int buttonH = Gfx.getImageHeight(136);
				if (keyRSKpressed) {
					// shrink the pressed button, needs a real save/restore
					g.getCanvas().save();
					g.getCanvas().scale(SCALE_BUTTON_PRESS, SCALE_BUTTON_PRESS, x + buttonW / 2, y - buttonH / 2);
				}
				Gfx.drawImage(g, x, y, 136, 0, 36);
				Gfx.drawImage(g, x + buttonW / 2, y - buttonH / 2, frame, 0, 3);
				tp.set(1, x, y - buttonH, buttonW, buttonH);
				if (keyRSKpressed) {
					g.getCanvas().restore();
				}
			}
			// action button depends on the controlled pig
			frame = -1;
			// The action icon follows the controlled figure's class. A HungerPig with
			// actionsBlocked gets no button at all, so slot 2 is not set.
			if (!GameData.box.hasFocus() && GameData.camera instanceof CharacterCamera) {
				MovingFigure mf = ((CharacterCamera) GameData.camera).getCharacter();
				if (mf instanceof HungerPig) {
					if (((HungerPig) mf).actionsBlocked) {
						frame = -1;
					} else if (((HungerPig) mf).isFat()) {
						frame = 110;
					} else {
						frame = 109;
					}
				} else if (mf instanceof DeathPig) {
					if (((DeathPig) mf).isGhost()) {
						frame = 112;
					} else {
						frame = 111;
					}
				} else if (mf instanceof PestiPig) {
					frame = 114;
				} else if (mf instanceof WarPig) {
					frame = 113;
				} else {
					frame = 115;
				}
			}

			if (frame != -1) {
				final boolean keyActionpressed = HG.NOW < GameData.keyActionPressed;
				// All three side buttons share x = -hudOffsX, so they slide out past the left edge
				// together. Their touch rectangles end at three quarters, half and the full canvas
				// height.
				int x = -hudOffsX;
				int y = Gfx.canvasHeight;
				int buttonW = Gfx.getImageWidth(136);
				int buttonH = Gfx.getImageHeight(136);
				if (keyActionpressed) {
					// shrink the pressed button, needs a real save/restore
					g.getCanvas().save();
					g.getCanvas().scale(SCALE_BUTTON_PRESS, SCALE_BUTTON_PRESS, x + buttonW / 2, y - buttonH / 2);
				}
				Gfx.drawImage(g, x, y, 136, 0, 36);
				Gfx.drawImage(g, x + buttonW / 2, y - buttonH / 2, frame, 0, 3);
				tp.set(2, x, y - buttonH, buttonW, buttonH);
				if (keyActionpressed) {
					g.getCanvas().restore();
				}

			}

			// The Ingame Menu
			drawHUDIngameMenu(g, tp, hudOffsX, upperBoxImgOffset);
			// The virtual dpad is drawn only in viewMode 0 when GameData.showVirtualDpad is on.
			if (GameData.viewMode == 0 && SHOW_VIRTUAL_DPAD && GameData.showVirtualDpad) {
				drawVirtualDpad(g);
			}
		}
	}

	/**
	 * Puts the dpad bitmap in the bottom-right corner above the ad banner, loading it on first
	 * use, and registers its full rectangle as GamePointer slot 9.
	 */
	private static void drawVirtualDpad(Graphics g) {
		if (GameData.currentMap.bdVirtualPad == null){
			GameData.currentMap.getVirtualPadDrawables();
		}
		Bitmap dpad = GameData.currentMap.bdVirtualPad.getBitmap();
		int w = dpad.getWidth();
		int h = dpad.getHeight();
		int x = Gfx.canvasWidth - w;
		int y = Gfx.canvasHeight - h - GameData.adBannerHeight;
		g.getCanvas().drawBitmap(dpad, x, y, null);
		GamePointer.getInstance().set(9, x, y, w, h);
	}
	
	/**
	 * In viewMode 2 the area below the panel gets the half-transparent black overlay and the panel
	 * area gets a solid fill. The menu toggle in the top-left corner is registered as slot 3 in
	 * every mode. While upperBoxImgOffset is positive, the panel is tiled with image 130 and split
	 * into one field per ingameMenuFields row, each registering the touch slot from column 1.
	 */
	private static void drawHUDIngameMenu(Graphics g, GamePointer tp, int hudOffsX, int upperBoxImgOffset) {
		// ingame mainmenu
		if (GameData.viewMode == 2) {
			g.setColor(0);
			g.fillRect(0, upperBoxImgOffset - hudOffsX, Gfx.canvasWidth, Gfx.canvasHeight, OPTION_MENU_OVERLAY_ALPHA);
			g.setColor(0x909AAE);
			g.fillRect(0, 0, Gfx.canvasWidth, upperBoxImgOffset - hudOffsX, 0xff);
		}

		// The toggle's touch width is the full width of image 131 (twice this half width), and its
		// height is at least the side button height.
		int inGameButtonW = Gfx.getImageWidth(131) / 2;
		int inGameButtonH = Gfx.getImageHeight(131) - Gfx.getImageHeight(130);
		if (GameData.viewMode == 2) {
			Gfx.drawImage(g, 0, inGameButtonH + upperBoxImgOffset, 131, 0, 36);
			Gfx.drawImage(g, 0, upperBoxImgOffset, 137);
		} else {
			Gfx.drawImage(g, 0, inGameButtonH + upperBoxImgOffset - hudOffsX, 131, 0, 36);
			Gfx.drawImage(g, 0, upperBoxImgOffset - hudOffsX, 138);
		}
		tp.set(3, 0, upperBoxImgOffset, inGameButtonW * 2, Math.max(inGameButtonH, Gfx.getImageHeight(136)));

		// draw a big box beneath the menucontrolbuttons
		if (upperBoxImgOffset > 0) {

			// Tiling starts right of the toggle; the last tile may run past the right edge.
			int IMG_WIDTH = Gfx.getImageWidth(130);
			int IMG_HEIGHT = Gfx.getImageHeight(130);

			// draw boxes
			for (int pos = inGameButtonW * 2; pos < Gfx.canvasWidth; pos += IMG_WIDTH) {
				Gfx.drawImage(g, pos, upperBoxImgOffset - IMG_HEIGHT, 130);
			}
			// width of one menu field
			int leftwidth = Gfx.canvasWidth / ingameMenuFields.length;
			// Fields share the width equally: 800 pixels over 5 rows gives 160 each, so field 2 is
			// centred at 2*160 + 80 = 400.
			if (DecisionMaker.getInstance().hasPsxKeys()) {

				int origusize = Gfx.getImageWidth(5);
				int origvsize = Gfx.getImageHeight(5);
				// Icons sit half an icon height below the top of the panel image, which moves with
				// upperBoxImgOffset.
				int vsize = upperBoxImgOffset - IMG_HEIGHT + origvsize / 2;
				for (int i = 0; i < ingameMenuFields.length; i++) {
					int uposition = i * leftwidth + leftwidth / 2;
					if (i % 2 == 1) {
						Gfx.createFrameId(0, 0, 2);
					}
					Gfx.drawImage(g, uposition, vsize, 5, 0, 3);
					Gfx.drawImage(g, uposition, vsize, ingameMenuFields[i][2], 0, 3);

					tp.set(ingameMenuFields[i][1], uposition - (origusize / 2), vsize - (origvsize / 2), origusize, IMG_HEIGHT);
					
					// highlight the button selected with the keys
					if (i == GameData.selectedIngameButton && GameData.keyboardVisible) {
						// The key-selected field gets a highlight image only while the keyboard is
						// visible.
						Gfx.drawImage(g, uposition, vsize, 6, 0, 3);
					}
				}
			} else {

				int origusize = Gfx.getImageWidth(ingameMenuFields[0][0]);
				for (int i = 0; i < ingameMenuFields.length; i++) {
					// In touch mode every field uses the width of the first menu image to centre
					// its image: a 100-pixel image in a 160-pixel field gives uoffset 30.
					int uoffset = (leftwidth - origusize) / 2;

					int uposition = i * leftwidth + uoffset;
					int vposition = upperBoxImgOffset - IMG_HEIGHT;
					Gfx.drawImage(g, uposition, vposition, ingameMenuFields[i][0]);
					tp.set(ingameMenuFields[i][1], uposition, vposition, origusize, IMG_HEIGHT);
				}
			}
		}
	}

	/**
	 * With no camera the screen is cleared. Otherwise the map is drawn through the camera,
	 * followed by the help arrows and the free-camera cursor, all inside one canvas save/restore
	 * so that transforms applied while drawing do not carry over.
	 */
	public static void drawGame(Graphics g) {
		if (GameData.camera == null) {
			Gfx.clearScreen(g, 0);
		} else {
			g.getCanvas().save();
			GameData.currentMap.draw(g, GameData.camera);

			if (GameData.ingameHelpState != INGAME_HELP_GONE && GameData.camera instanceof CharacterCamera){
				// SHOW uses 256 so the arrows are drawn opaque without a Paint. Fading in at t=250
				// gives 255*250/500 = 127; fading out at t=500 gives 256 - 127 = 129. Late in the
				// fade-out the value can go negative (t=1010 gives -1), and drawIngameHelp then
				// draws nothing.
				int alpha = 256;
				switch (GameData.ingameHelpState) {
				case INGAME_HELP_APPEAR:
					alpha = 255 * (GameData.TIME - GameData.ingameHelpTime) / INGAME_HELP_APPEAR_TIME;
					break;
				case INGAME_HELP_DISAPPEAR:
					alpha = 256 - (255 * (GameData.TIME - GameData.ingameHelpTime) / INGAME_HELP_DISAPPEAR_TIME);
					break;
				}
				drawIngameHelp(g, alpha);
			}
			
			// at this position, draw an additional special cursor in freeCamera mode
			if (GameData.camera instanceof FreeCameraImpr && KeyHandler.getControlMode() == 1) {
				// The cursor appears only in control mode 1 and cycles through the frames of image
				// 100, advancing one frame every 100 units of GameData.TIME.
				int mCooldown = 100;
				Gfx.drawImage(g,
						Gfx.canvasWidth / 2, Gfx.canvasHeight / 2,
						100, GameData.TIME / mCooldown
								% Gfx.getImageProperty(100, Gfx.IMAGE_PROPERTY_FRAMES_X));
			}
			g.getCanvas().restore();
		}
	}

	//Removes faulty hidden flags and adds missing ones
	public static void checkHiddenFlag(int z, int y, int x) {
		// The low byte of a map cell is its block type; Map.BIT_HIDDEN is a flag bit in the same
		// short. A non-empty cell is marked hidden only when the cells above (z+1), in front (y+1)
		// and above-front are all opaque. On the top layer or the front edge the flag is cleared.
		// Empty cells keep their bits unchanged.
		short[][][] map = GameData.currentMap.map;
		int fieldinfo = map[z][y][x];
		if ((fieldinfo & 0xFF) == 0)
			return;
		boolean doit = false;
		if (z + 1 < map.length && (map[z + 1][y][x] & 0xFF) != 0) {
			if (y + 1 < map[z].length && (map[z][y + 1][x] & 0xFF) != 0) {
				int topInfo = map[z + 1][y][x] & 0xFF;
				int frontInfo = map[z][y + 1][x] & 0xFF;
				if (topInfo < Block.info.length && frontInfo < Block.info.length && Block.info[topInfo][2] == Block.OPAQUE && Block.info[frontInfo][2] == Block.OPAQUE) {
					int topFrontInfo = map[z + 1][y + 1][x] & 0xFF;
					if (Block.info[topFrontInfo][2] == Block.OPAQUE)
						doit = true;
				}
			}
		}
		if (doit) {
			// Set Flag
			map[z][y][x] |= Map.BIT_HIDDEN;
		} else {
			// Remove flag
			map[z][y][x] &= ~Map.BIT_HIDDEN;
		}
	}

	/**
	 * Re-evaluates the hidden flag for every cell of the current map, layer by layer.
	 */
	public static void checkHiddenFlag() {
		for (int z = 0; z < GameData.currentMap.RESOLUTION_Z; z++) {
			for (int y = 0; y < GameData.currentMap.RESOLUTION_Y; y++) {
				for (int x = 0; x < GameData.currentMap.RESOLUTION_X; x++) {
					checkHiddenFlag(z, y, x);
				}
			}
		}
	}

	/**
	 * Draws every map object placed at index, starting at getPlaceableIndexFor(index) and stopping
	 * at the first object with another position. This relies on objects at one position being
	 * stored next to each other from that start.
	 */
	public static void drawSpecialBlock(Graphics g, int drawX, int drawY, int blocktype, Position index) {
		int index_size = GameData.currentMap.objects.size();
		int start = GameData.currentMap.getPlaceableIndexFor(index);
		for (int i = start; i < index_size; i++) {
			MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(i);
			if (!index.equals(mo.getPosition())) {
				break;
			}
			mo.draw(g, drawX, drawY, index);
		}
	}
	
	/**
	 * Empty cells (type 0) and any non-OPAQUE type cast no shadow.
	 */
	private static boolean castsShadow(int fieldinfo) {
		return fieldinfo != 0 && Block.info[fieldinfo][2] == Block.OPAQUE;
	}

	/**
	 * Returns a bit mask of shadows on top of cell (z,y,x) cast by opaque blocks one layer up: 2
	 * for x+1, 32 for x-1, 128 for y+1, 8 for y-1, and the diagonals 1, 4, 16 and 64. Bit 256
	 * marks a side shadow from the same layer. Cells covered from directly above, cells on the top
	 * layer, and transparent, cloud, sky and lava types get 0.
	 */
	public static int getShadowFlags(int z, int y, int x) {
		if (z < GameData.currentMap.RESOLUTION_Z - 1){
			int conPoint = GameData.currentMap.map[z + 1][y][x] & 0xFF;
			if (castsShadow(conPoint)){
				return 0;
			}
		}
		// This check also guards every z+1 read below.
		if (z >= GameData.currentMap.RESOLUTION_Z - 1) {
			return 0;
		}
		int shadowFlags = 0;
		int fieldinfo = GameData.currentMap.map[z][y][x] & 0xFF;
		if (Block.info[fieldinfo][2] == Block.TRANSPARENT_OBJECT || Block.info[fieldinfo][2] == Block.TRANSPARENCY || fieldinfo == Block.CLOUD || fieldinfo == Block.HEAVEN_SKY || fieldinfo == Block.LAVA|| fieldinfo == Block.SOLID_CLOUD){
			return 0;
		}
		boolean a2 = false;
		boolean b2 = false;
		boolean c2 = false;
		boolean d2 = false;
		boolean e2 = false;
		boolean f2 = false;
		boolean g2 = false;
		boolean h2 = false;
		boolean h = false;

		if (x < GameData.currentMap.RESOLUTION_X - 1) {
			b2 = castsShadow(GameData.currentMap.map[z + 1][y][x + 1] & 0xFF);
		}
		if (b2) {
			shadowFlags |= 2;
		}
		if (x > 0) {
			f2 = castsShadow(GameData.currentMap.map[z + 1][y][x - 1] & 0xFF);
		}
		if (f2) {
			shadowFlags |= 32;
		}
		if (y < GameData.currentMap.RESOLUTION_Y - 1) {
			h = castsShadow(GameData.currentMap.map[z][y + 1][x] & 0xFF);
		}
		if (y < GameData.currentMap.RESOLUTION_Y - 1) {
			h2 = castsShadow(GameData.currentMap.map[z + 1][y + 1][x] & 0xFF);
		}
		if (h2) {
			shadowFlags |= 128;
		}
		if (y > 0) {
			d2 = castsShadow(GameData.currentMap.map[z + 1][y - 1][x] & 0xFF);
		}
		if (d2) {
			shadowFlags |= 8;
		}
		// A diagonal is tested only when neither edge next to it is set, so corner and edge images
		// never stack. Blocks above at x+1 and at x+1,y+1 give 2 alone, not 2|1.
		if (!b2 && !h2) {
			if (x < GameData.currentMap.RESOLUTION_X - 1 && y < GameData.currentMap.RESOLUTION_Y - 1) {
				a2 = castsShadow(GameData.currentMap.map[z + 1][y + 1][x + 1] & 0xFF);
			}
			if (a2) {
				shadowFlags |= 1;
			}
		}
		if (!b2 && !d2) {
			if (x < GameData.currentMap.RESOLUTION_X - 1 && y > 0) {
				c2 = castsShadow(GameData.currentMap.map[z + 1][y - 1][x + 1] & 0xFF);
			}
			if (c2) {
				shadowFlags |= 4;
			}
		}
		if (!f2 && !d2) {
			if (x > 0 && y > 0) {
				e2 = castsShadow(GameData.currentMap.map[z + 1][y - 1][x - 1] & 0xFF);
			}
			if (e2) {
				shadowFlags |= 16;
			}
		}
		if (!f2 && !h2) {
			if (x > 0 && y < GameData.currentMap.RESOLUTION_Y - 1) {
				g2 = castsShadow(GameData.currentMap.map[z + 1][y + 1][x - 1] & 0xFF);
			}
			if (g2) {
				shadowFlags |= 64;
			}
		}
		// Bit 256 needs the same-layer cell at x-1,y+1 to be opaque while the cell at y+1 is not.
		// The cell itself must not be water, lava, cloud, sky or a TRANSPARENCY type.
		if (!h) {
			if (x > 0 && y < GameData.currentMap.RESOLUTION_Y - 1) {
				boolean g = castsShadow(GameData.currentMap.map[z][y + 1][x - 1] & 0xFF);
				int n = GameData.currentMap.map[z][y + 1][x] & 0xFF;
				// The side shadow only lands when the front neighbour (x,y+1) is empty or of
				// TRANSPARENCY.
				if (g && fieldinfo != Block.WATER && fieldinfo != Block.LAVA && fieldinfo != Block.CLOUD && fieldinfo != Block.HEAVEN_SKY && Block.info[fieldinfo][2] != Block.TRANSPARENCY && (n == 0 || Block.info[n][2] == Block.TRANSPARENCY)) {
					shadowFlags |= 256;
				}
			}
		}
		return shadowFlags;
	}

	// shadow image for each of the lower 8 shadow flag bits
	private static final int[]	shadowImages	= { 72, 67, 68, 70, 69, 75, 73, 74 };

	/**
	 * Walks bits 1 to 128 with j as the bit index, so bit 2^j draws shadowImages[j]; flags 2|128 =
	 * 130 draw entries 1 and 7. Bit 256 draws its own image last, on top of the others.
	 */
	public static void drawShadows(Graphics g, int drawX, int drawY, int shadowFlags) {
		int i = 1;
		int j = 0;
		while (i < 256) {
			if ((shadowFlags & i) != 0) {
				Gfx.drawImage(g, drawX, drawY, shadowImages[j], 0, 40);
			}
			j++;
			i *= 2;
		}
		if ((shadowFlags & 256) != 0) {
			Gfx.drawImage(g, drawX, drawY, 71, 0, 40);
		}
	}
	
	/**
	 * Rebuilds the buffer bitmap only when bufferSystemFactor has changed since the last build,
	 * and a factor of 1 or more switches buffer drawing off. With factor 0.5 on a 1280x720 canvas,
	 * the bitmap is 640x360 and bufferMatrix scales by 2 to fill the screen again. If allocation
	 * runs out of memory, buffer drawing is switched off and the buffer fields are cleared.
	 */
	public static void updateBufferBitmap() {
		// if draw to bitmap is disabled, do nothing here
		if (!GameData.useBitmapBufferDraw){
			return;
		}
		
		// the buffer is only used for factors below 1, otherwise bitmap draw is turned off
		if (!(bufferSystemFactor < 1)) {
			GameData.useBitmapBufferDraw = false;
			return;
		}

		// if nothing changed since last update, do nothing here
		if (bufferSystemFactor == bufferBitmapFactor) {
			return;
		}

		bufferBitmapFactor = bufferSystemFactor;
		try {
			bufferCanvasWidth = Math.round(Gfx.canvasWidth * bufferBitmapFactor);
			bufferCanvasHeight = Math.round(Gfx.canvasHeight * bufferBitmapFactor);
			bufferBitmap = Bitmap.createBitmap(bufferCanvasWidth, bufferCanvasHeight, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(bufferBitmap);
			bufferMatrix = new Matrix();
			bufferScale = 1f / bufferBitmapFactor;
			bufferMatrix.postScale(bufferScale, bufferScale);
		} catch (OutOfMemoryError e) {
			// if bitmap could not be created pull back into
			// non-bitmap draw mode
			GameData.useBitmapBufferDraw = false;
			bufferBitmap = null;
			bufferCanvas = null;
			bufferMatrix = null;
			bufferScale = 1f;
		}
	}

	/**
	 * loadingFrame and loadingFrameTime animate the indicator drawn at the bar's fill edge.
	 */
	private static int loadingFrame = 0;
	private static int loadingFrameTime = 0;
	private static int loadingFrameLastProgress = 0;

	/**
	 * Draws the loading bar into the downscaled buffer when that is enabled, then draws the label
	 * straight onto the full canvas so the text is not scaled. offset_x shifts everything
	 * horizontally. Nothing is drawn until HG.baseResourcesAvailable is set.
	 */
	public static void drawLoadingScreen(Graphics gx, int offset_x, int progress) {
		if (!HG.baseResourcesAvailable){
			return;
		}
		int SCREENWIDTH = Gfx.canvasWidth;
		int SCREENHEIGHT = Gfx.canvasHeight;
		
		// prepare and enable bitmap draw
		Canvas originalCanvas = null;

		updateBufferBitmap();
		if (GameData.useBitmapBufferDraw) {
			// draw into the smaller buffer bitmap
			SCREENWIDTH = bufferCanvasWidth;
			SCREENHEIGHT = bufferCanvasHeight;
			originalCanvas = gx.getCanvas();
			gx.setCanvas(bufferCanvas);
		}

		gx.setColor(Gfx.getColor(31));
		gx.fillRect(offset_x, 0, SCREENWIDTH, SCREENHEIGHT);
		int lvsize = Gfx.getImageHeight(118);
		// The bar is two thirds of the width left after the indicator image, rounded down to whole
		// segments of pivot width. Width 800, indicator 80 and pivot 20 give 480. Progress 45
		// gives 216, rounded to 200, and the bar starts at (800-480)/2 + 40 = 200.
		int lhsize = (SCREENWIDTH - Gfx.getImageWidth(186)) * 2 / 3;
		final int pivot = Gfx.getImageWidth(118);
		lhsize -= lhsize % pivot;
		int lhdone = lhsize * progress / 100;
		lhdone -= lhdone % pivot;
		int xpos = (SCREENWIDTH - lhsize) / 2 + Gfx.getImageWidth(186) / 2;
		final int bottom_gradient = SCREENHEIGHT * 3 / 4;
		final int bottom_gradient_fontheight = Gfx.getFontHeight(2);
		final int bottom_gradient_height = SCREENHEIGHT - bottom_gradient;
		final int bigbox_y = bottom_gradient + (bottom_gradient_height - bottom_gradient_fontheight / 2) / 2 - lvsize;
		// The label goes on the full-size canvas, so its y comes from the canvas height.
		int ysite = Gfx.canvasHeight * 3 / 4 - (Gfx.canvasHeight * 3 / 4 + bottom_gradient_fontheight / 2) / 2;
		int frame;

		if (progress < 100) {
			// draw the empty part of the bar right of the progress
			int cx = gx.getClipX();
			int cy = gx.getClipY();
			int cw = gx.getClipWidth();
			int ch = gx.getClipHeight();
			// Empty segments are drawn from the right end leftwards, clipped to start at the fill
			// edge so the last one does not overlap the filled part. The old clip is restored
			// before the end caps are drawn.
			gx.setClip(Math.max(cx, xpos + lhdone + offset_x), cy, Math.min(cw, SCREENWIDTH), ch);
			for (int i = xpos + lhsize; i > xpos + lhdone; i -= pivot) {
				Gfx.drawImage(gx, i + offset_x, bigbox_y, 118, 1, 40);
			}
			gx.setClip(cx, cy, cw, ch);
			Gfx.drawImage(gx, xpos + lhdone + offset_x, bigbox_y, 118, 0, 40);
			Gfx.drawImage(gx, xpos + lhsize + offset_x, bigbox_y, 118, 2, 36);

			// Every 150 units of HG.NOW the indicator advances, wrapping after framesX + 1 steps;
			// step 0 uses image 183 instead of 186. If the due time lies more than 150 ahead, it
			// is reset to now.
			if (loadingFrameTime < HG.NOW) {
				loadingFrameTime = HG.NOW + 150;
				loadingFrame++;
				loadingFrame %= (Gfx.getImageProperty(186, Gfx.IMAGE_PROPERTY_FRAMES_X) + 1);
			} else if (loadingFrameTime > HG.NOW + 150) {
				loadingFrameTime = HG.NOW;
			}

			if (loadingFrame > 0) {
				frame = Gfx.createFrameId(loadingFrame - 1, 0, 2);
				Gfx.drawImage(gx, xpos + lhdone + offset_x - pivot, bigbox_y, 186, frame, 40);
			} else {
				frame = Gfx.createFrameId(0, 0, 2);
				Gfx.drawImage(gx, xpos + lhdone + offset_x - pivot, bigbox_y, 183, frame, 40);
			}
		} else {
			frame = Gfx.createFrameId(0, 0, 2);
			Gfx.drawImage(gx, xpos + lhdone + offset_x, bigbox_y, 183, frame, 40);

		}
		// after all draw actions on the loading screen are done, bitmap draw can be finalized
		if (originalCanvas != null){
			// The buffer is blitted back scaled up, and the Graphics is pointed at the real canvas
			// again before the label is drawn.
			originalCanvas.drawBitmap(bufferBitmap, bufferMatrix, null);
			gx.setCanvas(originalCanvas);
		}
		String str = Language.removeSpecialChars(Language.get(114));
		 
		Gfx.drawString(gx, Gfx.canvasWidth / 2 + offset_x, ysite, str, 2, 17, 4, Gfx.getColor(32), Gfx.getColor(33));
	}

	/**
	 * Shows the pause text with either the controlled character or image 174 above it. Background
	 * and figure go through the optional buffer; the text goes straight onto the canvas.
	 * fitsIntoScreen holds when the text block leaves at least an eighth of the height above the
	 * centre: with height 480 and font 20, 240 - 20n >= 60 allows 9 lines. Otherwise figure and
	 * text move down by height/8.
	 */
	public static void drawPauseScreen(Graphics g) {
		int SCREENWIDTH = Gfx.canvasWidth;
		int SCREENHEIGHT = Gfx.canvasHeight;
		// prepare and enable bitmap draw
		Canvas originalCanvas = null;
		
		String[] lines = Language.breakLines(Language.get(126) + "\n\n" + Language.get(65536) + "\n\n", Gfx.getFont(2),
				Gfx.canvasWidth - Config.SCALE * 20 / 8);
		boolean fitsIntoScreen = (Gfx.canvasHeight / 2 - Gfx.getFontHeight(2) * lines.length) >= Gfx.canvasHeight / 8;

		updateBufferBitmap();
		if (GameData.useBitmapBufferDraw) {
			// draw into the smaller buffer bitmap
			SCREENWIDTH = bufferCanvasWidth;
			SCREENHEIGHT = bufferCanvasHeight;
			originalCanvas = g.getCanvas();
			g.setCanvas(bufferCanvas);
		}

		Gfx.clearScreen(g, Gfx.getColor(31));
		if (GameData.camera instanceof CharacterCamera && fitsIntoScreen) {
			MovingFigure m = ((CharacterCamera) GameData.camera).getCharacter();
			// The figure is centred with a half-tile offset and drawn at its sub-pixel offset,
			// followed by its forced clone.
			int dposx = (Map.TILE_WIDTH + SCREENWIDTH) / 2;
			int dposy = (Map.TILE_HEIGHT + SCREENHEIGHT) / 2;
			if (GameData.camera.drawSelector()) {
				Gfx.drawImage(g, dposx, dposy, 99, 0, 40);
			}
			m.draw(g, m.xSubpixels + dposx, m.ySubpixels + dposy, m.getPosition());
			m.drawCloneForced(g, m.xSubpixels + dposx, m.ySubpixels + dposy, m.getPosition());
		} else {
			int particleposX = SCREENWIDTH / 2;
			int particleposY = (Map.TILE_HEIGHT + SCREENHEIGHT) / 2;
			if (!fitsIntoScreen) {
				particleposY += SCREENHEIGHT / 8;
			}
			Gfx.drawImage(g, particleposX, particleposY, 174, 0, 33);
		}
		// after all draw actions in this method are done, bitmap draw can be finalized
		if (originalCanvas != null){
			originalCanvas.drawBitmap(bufferBitmap, bufferMatrix, null);
			g.setCanvas(originalCanvas);
		}
		
		// Starting one tile above the centre, the lines are drawn from last to first, each one
		// font height higher than the one after it, so the last line ends nearest the centre.
		int ycord = Gfx.canvasHeight / 2;
		int spacing = Gfx.getFontHeight(2);
		ycord -= Map.TILE_HEIGHT;
		int xcord = Gfx.canvasWidth / 2;
		if (!fitsIntoScreen) {
			ycord += Gfx.canvasHeight / 8;
		}
		// lines are drawn bottom up
		for (int i = lines.length; --i >= 0;) {
			Gfx.drawString(g, xcord, ycord, lines[i], 2, 3, 4, Gfx.getColor(32), Gfx.getColor(33));
			ycord -= spacing;
		}
	}

	/**
	 * Coin transfer state: lastCoinStartTime is when the current coin started falling (-1 before
	 * the first), and lastCoinCounted says whether that coin is already in coinsTotal.
	 */
	private static int	lastCoinStartTime	= 0;
	private static boolean	lastCoinCounted	= false;
	
	/**
	 * Static piggy bank view: the coin box, the bank images, and coinsTotal drawn right to left
	 * from the ones digit. With coinsTotal 205 the loop draws 5, 0 and 2, then stops at 1000; with
	 * 0 no digit is drawn.
	 */
	public static void theOtherDrawPiggyBankCollect(Graphics g,int timePassed){
		// Coinbox
		Gfx.drawImage(g, Gfx.canvasWidth, 0, 101, 0, 24);

		int y = (Gfx.getImageHeight(101) / 2);
		int w = Gfx.getImageWidth(102);
		int x = Gfx.canvasWidth - w - (w * 3);
		Gfx.drawImage(g, x, y, 102, 10, 6);
		int frm;
		int frm_x = 10;
		while (frm_x > 0) {
			x += w;
			frm = (GameData.levelCoinsCollected / frm_x) % (10);
			Gfx.drawImage(g, x, y, 102, frm, 6);
			frm_x /= 10;
		}

		int xpos = Gfx.canvasWidth - w *3/2;
		int imgw = Gfx.getImageWidth(120);
		x = xpos - imgw;
		x += w / 2;
		y = Gfx.getImageHeight(101)+Gfx.canvasHeight/8;

		Gfx.drawImage(g, x, y, 119, 0, 20);
		Gfx.drawImage(g, x, y, 120, 0, 20);

		// Coins
		y += Gfx.getImageHeight(120)/2;
		x = xpos - imgw;
		x += (w*4);
		frm_x = 1;
		while (frm_x <= GameData.coinsTotal) {
			x -= w;
			frm = (GameData.coinsTotal / frm_x) % (10);
			Gfx.drawImage(g, x, y, 102, frm, 6);
			frm_x *= 10;
		}
	}
	
	/**
	 * Animates moving the level's coins into the bank, driven by the time passed since the screen
	 * began. For the first 500 the bank slides in from x 0 (at 250 it is halfway) and the transfer
	 * state is reset; with no coins collected, only the coin box is drawn then. Afterwards one
	 * coin leaves the counter every 300 units of HG.NOW until levelCoinsCollected reaches
	 * levelCoinsPrevious.
	 */
	public static void drawPiggyBankCollect(Graphics g, int timePassed) {
		if(GameData.currentMap.bdCoinNums == null){
			GameData.currentMap.getCoinDrawables();
		}
		
		// Coinbox
		Gfx.drawImage(g, Gfx.canvasWidth, 0, 101, 0, 24);

		{
			int y = (Gfx.getImageHeight(101) / 2);
			int w = Gfx.getImageWidth(102);
			int x = Gfx.canvasWidth - w - (w * 3);
			Gfx.drawImage(g, x, y, 102, 10, 6);
			int frm;
			int frm_x = 10;
			while (frm_x > 0) {
				x += w;
				frm = (GameData.levelCoinsCollected / frm_x) % (10);
				Gfx.drawImage(g, x, y, 102, frm, 6);
				frm_x /= 10;
			}

			Canvas c;
			int maxstartx = Gfx.canvasWidth - Gfx.getImageWidth(101) - Gfx.getImageWidth(120) / 3;
			
			// the piggy bank slides in during the first 500 ms
			int xpos = maxstartx;
			if (timePassed < 500) {
				if (GameData.levelCoinsCollected <= 0){
					return;
				}
				xpos = maxstartx * timePassed / 500;
				lastCoinStartTime = -1;
				lastCoinCounted = true;
			}
			int imgw = Gfx.getImageWidth(120);
			int ypos = Gfx.getImageHeight(101) + Gfx.canvasHeight / 8;

			Gfx.drawImage(g, xpos, ypos, 119, 0, 20);
			
			// move one coin after another from the coin box into the piggy bank
			if (timePassed >= 500) {
				// Each coin is added to coinsTotal when the next 300-unit step begins, after its
				// fall has been drawn, so the bank total rises one step behind the counter.
				if (lastCoinStartTime == -1 || HG.NOW - lastCoinStartTime > 300) {

					if (!lastCoinCounted) {
						GameData.coinsTotal++;
						lastCoinCounted = true;
					}
					if (GameData.levelCoinsCollected > 0 && GameData.levelCoinsCollected > GameData.levelCoinsPrevious) {
						lastCoinStartTime = HG.NOW;
						GameData.levelCoinsCollected--;
						lastCoinCounted = false;
					}
				}
			}

			c = g.getCanvas();
			int t = HG.NOW
					- lastCoinStartTime;
			// The falling coin moves linearly from the counter row down to the top of the bank,
			// reaching halfway at t=150. It is drawn between the two bank images, so image 120
			// covers it. With lastCoinStartTime at -1, t is HG.NOW + 1, so no coin shows once
			// HG.NOW passes 299.
			if (t > 0 && t <= 300) {
				Bitmap b = GameData.currentMap.bdCoin.getBitmap();
				x = imgw / 2 + xpos - b.getWidth() / 2;
				int yd = (ypos - y) * t / 300;
				c.drawBitmap(b, x, y + yd, null);
			}

			Gfx.drawImage(g, xpos, ypos, 120, 0, 20);
			// draw coins in piggybank
			Bitmap b;
			int bankCoinY = ypos + Gfx.getImageHeight(120) / 3;
			// Bank digits are right-aligned at w * 7 / 2 past the bank's left edge. Each digit is
			// placed left of the previous one by its own bitmap width, ones digit first.
			x = xpos + w * 7 / 2;
			frm_x = 1;
			while (frm_x <= GameData.coinsTotal) {
				frm = (GameData.coinsTotal / frm_x) % (10);
				b = GameData.currentMap.bdCoinNums[frm].getBitmap();
				x = x - b.getWidth();
				c.drawBitmap(b, x, bankCoinY, null);
				frm_x *= 10;
			}
		}
	}
}
