/*
 * Queues description boxes and draws the front one above the softkey bar and any ad banner, with a
 * style portrait, wings and speech bubble. Key and pointer input on that box scroll it, finish the
 * typed text, advance or skip. addDescriptionBox appends a box to boxes and its type to
 * soundFlagQueue, and draw takes that type on the box's first frame to pick sound and style. The
 * queues, soundPlayed and currentStyle are static and so shared by all instances, while the
 * animation and input fields belong to each instance. createEndBox, createFailBox and
 * createInfoBox return boxes without queueing them.
 */
package com.hg.aporkalypse.game;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.view.ChaseCamera;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Language;
import com.hg.aporkalypse.util.Util;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;
import com.hg.j2me.lcdui.Graphics;

import java.util.ArrayList;
import java.util.Vector;

public class BoxHandler {
	
	/**
	 * Callers pass these to addDescriptionBox; their values differ from the TYPE_ rows, e.g.
	 * STYLE_ANGEL is 1 but maps to TYPE_ANGEL, 2.
	 */
	public static final int STYLE_NEUTRAL = 0;
	public static final int STYLE_ANGEL = 1;
	public static final int STYLE_DEVIL = 2;
	public static final int STYLE_PIGTATOR = 3;
	
	/**
	 * Row indices into props and the values held in soundFlagQueue.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_DEVIL = 1;
	public static final int TYPE_ANGEL = 2;
	public static final int TYPE_END = 3;
	public static final int TYPE_PIGTATOR = 4;
	public static final int TYPE_COUNT = 5;
	
	/**
	 * Tick lengths in HG.NOW units: wings step every 90, the portrait every 100 while text is
	 * typing.
	 */
	private static final int WINGS_ANIMATION_TICK = 90;
	private static final int PORTAIT_ANIMATION_TICK = 100;
	/**
	 * prop[][]
	 * 1dim:
	 * 0: TYPE_DEFAULT
	 * 1: TYPE_DEVIL
	 * 2: TYPE_ANGEL
	 * 3: TYPE_END
	 * 4: TYPE_PIGTATOR
	 * 2dim:
	 * 0: max voice width
	 * 1: linePadding
	 * 2: initial y-value
	 * 3: font
	 * 4: textSpeed
	 * 5: bgColor
	 * 6: textColor
	*/
	private static int[][] props;
	
	public static final int BUTTON_HEIGHT_PERCENTAGE = 98;
	
	/**
	 * Pending description boxes in order; element 0 is drawn and receives input.
	 */
	private static Vector boxes = new Vector();
	/**
	 * Types of queued boxes in the same order as boxes; created by addDescriptionBox, so reset and
	 * skipAll check for null. draw removes entries, advanceBox does not.
	 */
	private static ArrayList<Integer> soundFlagQueue = null;
	/**
	 * Stops the style sound and the frame reset from running more than once per box. advanceBox,
	 * skipAll and reset clear it.
	 */
	private static boolean soundPlayed = false;
	/**
	 * Set from the front box's type on its first drawn frame and set back to neutral whenever a
	 * box leaves.
	 */
	private static int currentStyle = BoxHandler.STYLE_NEUTRAL;

	private int lastWingsFrameChange = 0;
	private int lastWingsFrame = 0;
	private int lastPortraitFrameChange = 0;
	private short lastPortraitFrame = 0;
	
	/**
	 * HG.NOW of the last key scroll, used to drop repeats arriving in the same tick.
	 */
	private int keyRepeatInputTime = 0;
	
	/**
	 * -1 marks a press on softkey area 7 or 8, which blocks drag scrolling.
	 */
	private int startPressX = -1;
	private int startPressY = -1;

	/**
	 * Empties both queues and the per-box flags; per-instance animation and input fields are kept.
	 */
	public void reset() {
		boxes.removeAllElements();
		if (soundFlagQueue != null) {
			soundFlagQueue.clear();
		}
		soundPlayed = false;
		currentStyle = BoxHandler.STYLE_NEUTRAL;
	}
	
	/**
	 * Rows differ only in font (TYPE_END uses 0) and background colour. Padding scales with
	 * Config.SCALE, e.g. SCALE 8 gives 16. Canvas height is read only here, and since props is
	 * static each new instance rebuilds it.
	 */
	public void init() {
		props = new int[BoxHandler.TYPE_COUNT][7];
		props[BoxHandler.TYPE_DEFAULT][0] = 20;
		props[BoxHandler.TYPE_DEFAULT][1] = 16 * Config.SCALE / 8;
		props[BoxHandler.TYPE_DEFAULT][2] = Gfx.canvasHeight / 2;
		props[BoxHandler.TYPE_DEFAULT][3] = 1;
		props[BoxHandler.TYPE_DEFAULT][4] = 0;
		props[BoxHandler.TYPE_DEFAULT][5] = 0;
		props[BoxHandler.TYPE_DEFAULT][6] = 0xFFFFFF;
		
		props[BoxHandler.TYPE_ANGEL][0] = 20;
		props[BoxHandler.TYPE_ANGEL][1] = 16 * Config.SCALE / 8;
		props[BoxHandler.TYPE_ANGEL][2] = Gfx.canvasHeight / 2;
		props[BoxHandler.TYPE_ANGEL][3] = 1;
		props[BoxHandler.TYPE_ANGEL][4] = 0;
		props[BoxHandler.TYPE_ANGEL][5] = 0xB6600D;
		props[BoxHandler.TYPE_ANGEL][6] = 0xFFFFFF;
		
		props[BoxHandler.TYPE_DEVIL][0] = 20;
		props[BoxHandler.TYPE_DEVIL][1] = 16 * Config.SCALE / 8;
		props[BoxHandler.TYPE_DEVIL][2] = Gfx.canvasHeight / 2;
		props[BoxHandler.TYPE_DEVIL][3] = 1;
		props[BoxHandler.TYPE_DEVIL][4] = 0;
		props[BoxHandler.TYPE_DEVIL][5] = 0x9A0306;
		props[BoxHandler.TYPE_DEVIL][6] = 0xFFFFFF;
		
		props[BoxHandler.TYPE_END][0] = 20;
		props[BoxHandler.TYPE_END][1] = 16 * Config.SCALE / 8;
		props[BoxHandler.TYPE_END][2] = Gfx.canvasHeight / 2;
		props[BoxHandler.TYPE_END][3] = 0;
		props[BoxHandler.TYPE_END][4] = 0;
		props[BoxHandler.TYPE_END][5] = 0x000000;
		props[BoxHandler.TYPE_END][6] = 0xFFFFFF;
		
		props[BoxHandler.TYPE_PIGTATOR][0] = 20;
		props[BoxHandler.TYPE_PIGTATOR][1] = 16 * Config.SCALE / 8;
		props[BoxHandler.TYPE_PIGTATOR][2] = Gfx.canvasHeight / 2;
		props[BoxHandler.TYPE_PIGTATOR][3] = 1;
		props[BoxHandler.TYPE_PIGTATOR][4] = 0;
		props[BoxHandler.TYPE_PIGTATOR][5] = 0x9A0306;
		props[BoxHandler.TYPE_PIGTATOR][6] = 0xFFFFFF;
	}
	
	public BoxHandler() {
		super();
		init();
	}

	/**
	 * Unknown styles fall to TYPE_DEFAULT. The type is queued before the box, and the text becomes
	 * the current GameData.growString.
	 */
	public void addDescriptionBox(int textId, int type) {

		if (soundFlagQueue == null) {
			soundFlagQueue = new ArrayList<Integer>();
		}
		GameData.growString = null;
		int acc_type = 0;
		switch (type) {
			case STYLE_ANGEL:
				acc_type = BoxHandler.TYPE_ANGEL;
				break;
			case STYLE_DEVIL:
				acc_type = BoxHandler.TYPE_DEVIL;
				break;
			case STYLE_PIGTATOR:
				acc_type = BoxHandler.TYPE_PIGTATOR;
				break;
			default:
				acc_type = BoxHandler.TYPE_DEFAULT;
				break;
		}

		soundFlagQueue.add(Integer.valueOf(acc_type));
		final int fontH = Gfx.getFontHeight(BoxHandler.props[acc_type][3]);
		// A whole number of lines, a quarter of the canvas but at least two, plus half a line:
		// canvas 480 and font 20 give 6 * 20 + 10 = 130; canvas 100 gives 2 * 20 + 10 = 50.
		final int boxH = Math.max(2, Gfx.canvasHeight / 4 / fontH) * fontH + fontH / 2;
		final Smartbox box = new Smartbox(Gfx.canvasWidth * 7 / 8, boxH, 0, 0);
		
		GameData.growString = box.addGrowText(Language.get(textId), BoxHandler.props[acc_type]);
		// Short text shrinks the box to its content; longer text keeps the computed height.
		if (box.content_height < box.height) {
			box.height = box.content_height;
		}
		boxes.addElement(box);
	}
	
	/**
	 * The coin block appears unless levelCoinsPrevious is -1: text 51 with the gain when more
	 * coins were collected than before, else text 52.
	 */
	public Smartbox createEndBox(int textId, int width, int height) {
		
		GameData.growString = null;
		Smartbox box = new Smartbox(width, height, 0, 0);
		box.addText(Language.get(textId), props[TYPE_END]);

		if (GameData.levelCoinsPrevious != -1) {
			box.addSpacer( Byte.valueOf((byte) (Gfx.getFontHeight(props[TYPE_END][3]) / 2)) , props[TYPE_END]);
			if (GameData.levelCoinsCollected > GameData.levelCoinsPrevious) {
				box.addText(Language.get(51) + " " + (GameData.levelCoinsCollected - GameData.levelCoinsPrevious), props[TYPE_END]);
			} else {
				box.addText(Language.get(52), props[TYPE_END]);
			}
		}
		
		// Applies to levels below 26 or 31 to 51 when textId is not 196610; of those, levels
		// divisible by 3 request the dialog, e.g. 24 does, 25 does not, and 27 is outside both
		// ranges.
		if ((textId != 196610) && ((GameData.level < 26) || ((GameData.level >= 31) && (GameData.level < 52)))) {
			box.addText(Language.get(79), props[TYPE_END]);
			
			if(GameData.level % 3 == 0){
				DialogManager.requestDialog("DefaultDialog", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal());
			}
		}
		
		if (box.content_height < box.height) {
			box.height = box.content_height;
		}
		return box;
	}
	
	/**
	 * Text 115 follows when GameData.wantsToUseSavegame is set, otherwise 117.
	 */
	public Smartbox createFailBox(int textId, int width, int height) {
		
		GameData.growString = null;
		Smartbox box = new Smartbox(width, height, 0, 0);
		box.addText(Language.get(textId), props[TYPE_END]);
		
		box.addSpacer( Byte.valueOf( (byte) Gfx.getFontHeight(props[TYPE_END][3]) ), props[TYPE_END]);
		if (GameData.wantsToUseSavegame) {
			box.addText(Language.get(115), props[TYPE_END]);
		} else {
			box.addText(Language.get(117), props[TYPE_END]);
		}

		if (box.content_height < box.height) {
			box.height = box.content_height;
		}
		return box;
	}
	
	public Smartbox createInfoBox(String text, int width, int height) {

		GameData.growString = null;
		Smartbox box = new Smartbox( width, height, 0, 0);
		box.addText(text, props[TYPE_END]);
		
		if (box.content_height < box.height) {
			box.height = box.content_height;
		}
		return box;
	}
	
	/**
	 * GameData.endBox may be null; onKeyPress checks for that, and draw only calls this with a box
	 * queued.
	 */
	public Smartbox getCurrentBox() {
		// falls back to the end box when no description box is queued
		if (boxes.size() > 0) {
			return (Smartbox) boxes.elementAt(0);
		} else {
			return GameData.endBox;
		}
	}
	
	public void draw(Graphics g) {

		if (boxes.size() > 0) {
			// Pops the front box's type, queues that style's sound chosen at random from two or
			// three ids, loads the pigtator images, and restarts both animations at frame 0.
			// TYPE_DEFAULT plays nothing and leaves the style neutral.
			if (!soundPlayed) {

				int myFlag = 0;
				if (soundFlagQueue.size() > 0) {
					myFlag = soundFlagQueue.remove(0).intValue();
				}

				soundPlayed = true;

				switch (myFlag) {
					case TYPE_DEVIL:
						SoundHandler.queueSound(null, (Util.coinFlip()) ? 19 : 20);
						currentStyle = STYLE_DEVIL;
					break;
					case TYPE_ANGEL:
						SoundHandler.queueSound(null, (Util.coinFlip()) ? 13 : 14);
						currentStyle = STYLE_ANGEL;
					break;
					case TYPE_PIGTATOR:
						Gfx.requestImage(132, false);
						Gfx.requestImage(133, false);
						Gfx.requestImage(134, false);
						Gfx.requestImage(135, false);
						Gfx.requestImage(172, true);
						Gfx.loadImages(false);

						int pigtatorsound = 40;
						switch (Util.random(3)) {
							case 0:
								pigtatorsound = 40;
								break;
							case 1:
								pigtatorsound = 41;
								break;
							case 2:
								pigtatorsound = 42;
								break;
						}

						SoundHandler.queueSound(null, pigtatorsound);
						currentStyle = STYLE_PIGTATOR;
					break;
					default:
					break;
				}

				lastWingsFrame = 0;
				lastWingsFrameChange = 0;
				lastPortraitFrame = 0;
				lastPortraitFrameChange = 0;
			}

			// insideCurrentBox repeats this geometry, so change both together.
			final int softkeyHeight = Gfx.getImageHeight(136) * BUTTON_HEIGHT_PERCENTAGE / 100;
			final Smartbox box = getCurrentBox();
			final int x = Gfx.canvasWidth / 2 - box.width / 2;
			final int y = Gfx.canvasHeight - box.height - softkeyHeight
						- GameData.adBannerHeight;
			final int w = box.width;
			final int h = box.height;
			final int borderW = Gfx.getImageWidth(116);
			final int borderH = Gfx.getImageHeight(116);
			
			Gfx.drawTiledBox(g, x + borderW / 2, y + borderH / 2,
					w - borderW + Config.SCALE * 5 / 8, h - borderH, 116);

			int portraitX = 0;
			int portraitImg = 0;
			int wingsImg = 0;
			int bubbleX = 0;
			int bubbleImpact = 0;
			
			// pick portrait, wings and speech bubble for the current style
			switch (currentStyle) {
			// Angel sits at the left edge with the bubble three quarters of the portrait width in;
			// devil and pigtator sit at the right edge and, with transforms enabled, give the
			// bubble a frame id from Gfx.createFrameId.
			case STYLE_ANGEL:
				final int portraitImgW = Gfx.getImageWidth(133);
				portraitX = 0;
				bubbleImpact = 0;
				bubbleX = portraitImgW * 3 / 4;

				portraitImg = 133;
				wingsImg = 132;
			break;
			case STYLE_DEVIL:
				portraitImg = 135;
				wingsImg = 134;

				final int portraitImgW2 = Gfx.getImageWidth(portraitImg);
				
				if (Config.GRAPHICS_USE_TRANSFORMS) {
					bubbleImpact = Gfx.createFrameId(0, 0, 2);
				} else {
					bubbleImpact = 0;
				}
				portraitX = Gfx.canvasWidth - portraitImgW2;
				bubbleX = Gfx.canvasWidth - portraitImgW2 * 3 / 4;
			break;
			case STYLE_PIGTATOR:
				portraitImg = 172;

				final int portraitImgW3 = Gfx.getImageWidth(portraitImg);
				if (Config.GRAPHICS_USE_TRANSFORMS) {
					bubbleImpact = Gfx.createFrameId(0, 0, 2);
				} else {
					bubbleImpact = 0;
				}
				portraitX = Gfx.canvasWidth - portraitImgW3;
				bubbleX = Gfx.canvasWidth - portraitImgW3 * 3 / 4;
				// -1 means no wings, which also turns off the bobbing below.
				wingsImg = -1;
			break;
			default: // STYLE_NEUTRAL
			}

			if (currentStyle != STYLE_NEUTRAL) {
				
				int wingsFrame = lastWingsFrame;
				// Frames wrap at the image's horizontal frame count, e.g. 4 frames cycle 0, 1, 2,
				// 3, 0.
				if (wingsImg != -1 && (HG.NOW - lastWingsFrameChange) >= WINGS_ANIMATION_TICK) {
					wingsFrame++;
					lastWingsFrameChange = HG.NOW;
					wingsFrame = wingsFrame % Gfx.getImageProperty(wingsImg, Gfx.IMAGE_PROPERTY_FRAMES_X);
					lastWingsFrame = wingsFrame;
				}

				short portraitFrame = lastPortraitFrame;
				// Once the text has finished typing, or without one, the portrait stays on frame 0.
				if (GameData.growString == null || GameData.growString.isFinished()) {
					portraitFrame = 0;
				} else {
					if ((HG.NOW - lastPortraitFrameChange) >= PORTAIT_ANIMATION_TICK) {
						portraitFrame++;
						lastPortraitFrame = portraitFrame = (short) (portraitFrame % Gfx.getImageProperty(portraitImg, Gfx.IMAGE_PROPERTY_FRAMES_X));
						lastPortraitFrameChange = HG.NOW;
					}
				}

				Gfx.drawImage(g, bubbleX, y + borderH / 2,
						117, bubbleImpact, 36);
				
				if (wingsImg != -1) {
					// With SCALE 8 the bob stays within about ±5 vertically and ±3 horizontally;
					// the portrait reuses the wings' offset.
					final int portraitOffsetY = (int) Math.round(Math.sin(HG.NOW / 333.333f) * 5 * Config.SCALE / 8);
					final int portraitOffsetX = (int) Math.round(Math.cos(HG.NOW / 500f) * 3 * Config.SCALE / 8);
					
					Gfx.drawImage(g, portraitX + portraitOffsetX, y - borderH + portraitOffsetY,
							wingsImg, wingsFrame, 36);
					
					portraitX = portraitX + portraitOffsetX;
					Gfx.drawImage(g, portraitX, (y - borderH + portraitOffsetY),
							portraitImg, portraitFrame, 36);
				} else {
					Gfx.drawImage(g, portraitX, (y - borderH),
							portraitImg, portraitFrame, 36);
				}
			}
	
			box.paint(g, Gfx.canvasWidth / 2, Gfx.canvasHeight - softkeyHeight
					- GameData.adBannerHeight, 33);
			
			// The flag is true only when the camera is not a ChaseCamera and the space above the
			// portrait, measured with image 135, exceeds image 101's height.
			DrawFunctions.drawTextboxHUD(g, 0, 0,
					(!(GameData.camera instanceof ChaseCamera) && ((y - borderH
							- Gfx.getImageHeight(135)) > Gfx
							.getImageHeight(101))), box,
					104, 105);
		}
	}

	public boolean hasFocus() {
		return (boxes.size() > 0);
	}

	/**
	 * Rearms draw's first-frame step, which takes the next type from soundFlagQueue.
	 */
	public void advanceBox() {

		if (boxes.size() > 0) {
			boxes.removeElementAt(0);
			soundPlayed = false;
			currentStyle = BoxHandler.STYLE_NEUTRAL;
		}
	}
	
	/**
	 * Does nothing while no box is queued.
	 */
	public void skipAll() {
		if (boxes.size() > 0) {
			boxes.removeAllElements();
			if (soundFlagQueue != null) {
				soundFlagQueue.clear();
			}
			soundPlayed = false;
			currentStyle = BoxHandler.STYLE_NEUTRAL;
		}
	}
	
	/**
	 * Codes 2 and 5 scroll by -10*SCALE/8 and +10*SCALE/8; a repeat is ignored unless
	 * keyRepeatInputTime is behind HG.NOW, one scroll per tick.
	 */
	public void onKeyPress(int vkeyCode, boolean repeat) {

		Smartbox box = getCurrentBox();
		if (box == null) return;
		
		switch (vkeyCode) {
			case 2:
				if (repeat && keyRepeatInputTime >= HG.NOW) {
					return;
				}
				box.scrollBoxToY(Config.SCALE * -10 / 8);
				keyRepeatInputTime = HG.NOW;
				return;
			case 5:
				if (repeat && keyRepeatInputTime >= HG.NOW) {
					return;
				}
				box.scrollBoxToY(Config.SCALE * 10 / 8);
				keyRepeatInputTime = HG.NOW;
				return;
			case 6:
				// A fresh press first completes typing; once typing is done it falls through to
				// case 7 and advances. A repeat does nothing.
				if (!repeat) {
					if (GameData.growString != null && !GameData.growString.isFinished()) {
						GameData.growString.setFinished();
						return;
					}
				} else {
					break;
				}
			case 7:
				if (!repeat) {
					advanceBox();
				}
				break;
			// A fresh press skips all boxes, then the local box is still scrolled; repeats only
			// scroll, throttled per tick.
			case 8:
				if (!repeat) {
					skipAll();
				}
				// scrolls the box up as well
				if (!repeat || keyRepeatInputTime < HG.NOW) {
					box.scrollBoxToY(Config.SCALE * -10 / 8);
					keyRepeatInputTime = HG.NOW;
				}
				break;
		}
	}

	public void onKeyRelease(int vkeyCode) {
	}

	public void onPointerPress(int x, int y) {
		
		startPressX = x;
		startPressY = y;
		int area = Game.pointerGetPressSoftkeyArea(x, y);
		switch (area) {
		case 8:
		case 7:
			startPressX = -1;
			startPressY = -1;
		}
	}
	
	/**
	 * Area 1 opens the option menu and 8 skips all; area 7 and taps inside the box finish typing
	 * first, then advance on a later tap.
	 */
	public void onPointerClick(int x, int y) {
		
		int area = Game.pointerGetPressSoftkeyArea(x, y);
		switch (area) {
		case 1:
			Game.onShowOptionMenu(1);
			break;
		
		case 8:
			this.skipAll();
			break;
			
		case 7:
			if(GameData.growString != null && !GameData.growString.isFinished()) {
				GameData.growString.setFinished();
			} else {
				advanceBox();
			}
			break;
			
		default:
			if(insideCurrentBox(x, y)) {
				if(GameData.growString != null && !GameData.growString.isFinished()) {
					GameData.growString.setFinished();
				} else {
					advanceBox();
				}
			}
			break;
		}
	}
	
	/**
	 * Strict bounds, so edges are outside: a 100-wide box at minX 20 accepts x from 21 to 119.
	 */
	public boolean insideCurrentBox(int x, int y) {
		final int softkeyHeight = Gfx.getImageHeight(136) * BUTTON_HEIGHT_PERCENTAGE / 100;
		final Smartbox box = getCurrentBox();
		final int minX = Gfx.canvasWidth / 2 - box.width / 2;
		final int minY = Gfx.canvasHeight - box.height - softkeyHeight
					- GameData.adBannerHeight;
		final int maxX = minX + box.width;
		final int maxY = minY + box.height;
		return (minX < x && x < maxX) && (minY < y && y < maxY);
	}
	
	public void onPointerRelease(int x, int y) {
	}

	/**
	 * Passes upward movement as positive: oldY 200 to y 190 scrolls by 10.
	 */
	public void onPointerDrag(int x, int y, int oldX, int oldY) {

		if (startPressX != -1) {
			Smartbox box = getCurrentBox();
			box.scrollBoxToY(oldY - y);
		}
	}
}
