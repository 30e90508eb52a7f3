/*
 * Runs the game's level screen as a set of static callbacks that the HG framework calls: loading,
 * entering states, per-frame ticks, drawing, key and pointer input, and screen fades. All shared
 * state lives in GameData (map, camera, text box, timers, level number) and in HG's state number.
 * That number is 0 while playing, 1 after a win, 2 after a loss, 3 while LevelSelect runs, and 4
 * while leaving. onRun advances the map and camera during play, moves to state 1 once the win
 * condition has held for more than a second, and onLoseLevel moves to state 2. Input is routed to
 * the text box, the camera, the in-game option menu or the end boxes by state and
 * GameData.viewMode, and state 4 makes the next onRun hand control to the main menu activity.
 */
package com.hg.aporkalypse.game;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.MainActivity;
import com.hg.aporkalypse.R;
import com.hg.aporkalypse.ReflectAPI;
import com.hg.aporkalypse.game.map.Block;
import com.hg.aporkalypse.game.map.LevelData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.game.objects.SpecialFX;
import com.hg.aporkalypse.game.view.CharacterCamera;
import com.hg.aporkalypse.game.view.ChaseCamera;
import com.hg.aporkalypse.game.view.FreeCameraImpr;
import com.hg.aporkalypse.levelselect.PackGroupAdapter;
import com.hg.aporkalypse.menuactivity.DecisionMaker;
import com.hg.aporkalypse.menuactivity.DialogFactory;
import com.hg.aporkalypse.menuactivity.MainMenuActivity;
import com.hg.aporkalypse.menuactivity.SettingsActivity;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Device;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.KeyHandler;
import com.hg.aporkalypse.util.Util;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;
import com.hg.j2me.lcdui.Image;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

public final class Game
{
	/**
	 * Page name that onEnter places between the package name and a two-digit level number when it
	 * reports the level view to analytics.
	 */
	private static final String ANALYTICS_PAGEVIEW_NAME = "Game/Level";
	/**
	 * Clamped to at most 8 at the start of every onKeyPressed call.
	 */
	private static int scrollSpeed = 1;

	/**
	 * Handles a character's death, but only in play state 0, so a second loss in the same frame or
	 * a loss after a win is ignored. It vibrates for 500 ms, switches to state 2, puts a chase
	 * camera on the position and builds the fail box. The character is then taken off the map and
	 * two SpecialFX are added at its position in its place.
	 */
	public static void onLoseLevel(Position position, int messageID, MovingFigure character)
	{
		if (HG.getState() == 0)
		{
			Device.vibrate(500);
			HG.setState(2);
			GameData.camera = new ChaseCamera(GameData.camera, position, true);

			// The fail box is sized to seven eighths of the canvas width and half its height;
			// drawGameScreen state 2 slides it in later.
			GameData.endBox = GameData.box.createFailBox(messageID, (Gfx.canvasWidth * 7 / 8), (Gfx.canvasHeight / 2));

			// Levels below 10 get a leading zero, so level 7 is logged as "Level 07" and level 12
			// as "Level 12".
			AnalyticsManager.logEventWithParametersAndValue("MyAnalytics", "CAT_GAME", "ACTION_LEVEL_LOSE", "Level " + ((GameData.level < 10) ? ("0" + GameData.level) : ("" + GameData.level)), 0);

			SpecialFX cloudFx	= new SpecialFX(position, 86, 500, 3);
			SpecialFX soulFx	= new SpecialFX(position, 174, 2000, 4);

			character.moveCancel();
			GameData.currentMap.remove(character);
			GameData.currentMap.add(cloudFx);
			GameData.currentMap.add(soulFx);
		}
	}
	
	/**
	 * Per-frame update. Nothing runs until onEnter sets readyForDrawing, and level-changing
	 * commands clear it first, so a map being replaced is never ticked. In states 0 and 2 the
	 * clock and the map advance only while no text box has focus and the option menu (viewMode 2)
	 * is closed, which holds play still under those overlays.
	 */
	public static void onRun()
	{
		if (GameData.readyForDrawing)
		{
			switch (HG.getState())
			{
				case 0:
				case 2:
					{
						if (!GameData.box.hasFocus())
						{
							if (GameData.viewMode != 2)
							{
								DrawFunctions.checkIngameHelpState();
								// TIME is the game clock, advanced by HG.CURRENT_DELAY per tick;
								// hurtTimer and the win delay are measured against it, so they
								// stop while the checks above hold play.
								GameData.TIME += HG.CURRENT_DELAY;
								GameData.currentMap.tick();
								if (GameData.camera != null)
								{
									GameData.camera.tick();
								}
								
								// check for level win condition
								if (GameData.currentMap.checkWinCondition())
								{
									// gameEndTime records the tick on which the win condition
									// first held, and any tick where it fails resets it to 0
									// below, so the condition must hold without a break. For
									// example, if it is met at TIME 5000, the level ends on the
									// first tick after TIME 6000.
									if (GameData.gameEndTime == 0)
									{
										GameData.gameEndTime = GameData.TIME;
									}
									else if (GameData.TIME - GameData.gameEndTime > 1000)
									{
										// store coins
										GameData.levelCoinsPrevious = SaveGame.getCoinCount(GameData.level, J2MEActivity.getInstance());
										// The level's previous coin count and the pack total are
										// read before setCoinCount overwrites the level's entry,
										// so both reflect the saved state from before this win.
										GameData.coinsTotal = SaveGame.getCoinTotal(J2MEActivity.getInstance(), PackGroupAdapter.sPackNumber);
										SaveGame.setCoinCount(GameData.level, GameData.levelCoinsCollected, J2MEActivity.getInstance());

										// Interstitials are requested only when ad banners are
										// shown and the level number is above 1.
										if(GameData.showsAdBanner && GameData.level > 1) {
											InterstitialManager.requestInterstitial("DefaultInterstitials");
										}

										// State 1 is not handled by this branch, so coins are
										// stored only once per win.
										HG.setState(1);
									}
								}
								else
								{
									GameData.gameEndTime = 0;
								}
							}
						}
					}
					break;
					
				case 3:
					LevelSelect.onRun();
					break;
					
				case 4:
					// State 4 is set by quitActivity; the actual switch away from the game happens
					// here on the next tick.
					dieNow();
					break;
			}
		}
	}
	
	/**
	 * Replays a command given at launch; -1 means no command was given.
	 */
	public static void onStartApplication()
	{
		if (GameData.initialCommand != -1)
		{
			HG.handleCommand(GameData.initialCommand, GameData.initialParameter);
		}
	}
	
	/**
	 * Case 0 loads images for the level given in the parameter, then falls through into default
	 * and returns -1. Case 1 uses GameData.level and returns HG.CMD_TARGET_STATE.
	 */
	public static int onLoad(int loadState, int parameter)
	{
		switch (loadState)
		{
			case 0:
				{
					// load global images
					Gfx.requestImageGroups(32, true);
					Gfx.requestImageGroups(4, true);
					Gfx.requestImageGroups(8, true);
					if (DecisionMaker.getInstance().hasPsxKeys())
					{
						Gfx.requestImageGroups(1, true);
					}

					Gfx.requestImageGroups(2, false);
					Gfx.requestImageGroups(16, false);
					// Block info is sorted only in load state 0, before the level's images are
					// requested.
					Block.sortInfo();
					
					onLoadLevelImages(parameter);
					//no break;
				}
					
			default:
				{
					break;
				}
			
			case 1:
				// load global images
				Gfx.requestImageGroups(32, true);
				Gfx.requestImageGroups(4, true);
				Gfx.requestImageGroups(8, true);
				if (DecisionMaker.getInstance().hasPsxKeys())
				{
					Gfx.requestImageGroups(1, true);
				}
				Gfx.requestImageGroups(2, false);
				Gfx.requestImageGroups(16, false);
				// Load state 1 ignores the parameter and uses GameData.level, which onCommand sets
				// before it starts a load.
				onLoadLevelImages(GameData.level);
				
				return HG.CMD_TARGET_STATE;
		}

		return -1;
	}
	
	/**
	 * Requests the images a level needs. When GameData.level is -42, the level number is read from
	 * savegame record 2. It keeps the passed level if that record is missing or readLevelNumber
	 * returns -1. A negative level skips every request. Otherwise Map.requestImagesByMap scans the
	 * level file for the images it uses, and the fixed list of shadow image ids is requested for
	 * every level.
	 */
	private static void onLoadLevelImages(int level)
	{
		// -42 loads the latest savegame
		if (GameData.level == -42)
		{
			if (Util.doesRecordStoreExist(2))
			{
				DataInputStream in = Util.readRecordStore(2);
				int readLevel = SaveGame.readLevelNumber(in);
				if (readLevel != -1)
				{
					level = readLevel;
				}
			}
		}

		if (level >= 0)
		{
			String fileName = LevelData.getLevelFileName(level);
			if (fileName != null && !fileName.equals(""))
			{
				InputStream file = Util.getResourceAsStream("/" + fileName);
				DataInputStream in = new DataInputStream(file);
				Map.requestImagesByMap(in);
			}
			
			// shadow images...
			int[] shadows = new int[] {
					67, 70, 68, 69, 71,
					74, 74, 72, 73, 75,
			};
			for (int i = 0; i < shadows.length; i++)
			{
				Gfx.requestImage(shadows[i], true);
			}
		}
	}

	/**
	 * Reads Configuration.navigationHidden through reflection. A value of 1 (NAVIGATIONHIDDEN_NO)
	 * sets keyboardVisible and 2 (NAVIGATIONHIDDEN_YES) clears it. Any other value leaves the flag
	 * unchanged. If the field is missing or cannot be accessed, the exception is swallowed and the
	 * flag also stays as it was.
	 */
	public static void onLoadingFinished(int type, int state)
	{
		final J2MEActivity context = J2MEActivity.getInstance();
		Configuration cfg = context.getResources().getConfiguration();
		
		try
		{
			Field f = cfg.getClass().getField("navigationHidden");
			int hiddenKeyboard = f.getInt(cfg);
			if(hiddenKeyboard == 1) {
				GameData.keyboardVisible = true;
			} else if(hiddenKeyboard == 2) {
				GameData.keyboardVisible = false;
			}
		} catch (NoSuchFieldException e)
		{
		} catch (IllegalAccessException e)
		{
		}
	}

	/**
	 * Sets up each state as it becomes active. All keys are released first, so a key held in the
	 * previous state does not carry over as pressed.
	 */
	public static void onEnter(int state, int from)
	{
		KeyHandler.releaseAllKeys();

		switch (state)
		{
			case 0:
				{
					// Level -42 means resume from the latest savegame: SaveGame.load fills a fresh
					// map, and the fall check then runs once for every figure on the loaded map.
					if (GameData.level == -42)
					{
						GameData.camera = new FreeCameraImpr();

						// init variables
						GameData.box.reset();
						// -1 means no pig is selected; onPigCurrent maps any out-of-range index,
						// including this one, to 0.
						GameData.currentPigIndex = -1;
						GameData.TIME = 0;
						GameData.currentMap = new Map();

						// load game
						SaveGame.load();
						GameData.currentMap.checkFallForAll();

						// check index of pigs in map
						if (GameData.camera instanceof CharacterCamera)
						{
							GameData.currentPigIndex = GameData.currentMap.characters.indexOf(((CharacterCamera) GameData.camera).getCharacter());
						}

						// init variables
						GameData.viewMode = 0;
						GameData.viewTime = HG.NOW;

						// set state
						GameData.wantsToUseSavegame = true;
					}
					else
					{
						// Normal start: a new map is read from the level file. If the file name is
						// null or empty, the map stays empty.
						GameData.camera = new FreeCameraImpr();

						// init variables
						GameData.currentPigIndex = -1;
						GameData.TIME = 0;
						GameData.currentMap = new Map();
						GameData.box.reset();

						// load file into map
						String levelFileName = LevelData.getLevelFileName(GameData.level);
						if (levelFileName != null && !levelFileName.equals(""))
						{
							DataInputStream in = new DataInputStream(Util.getResourceAsStream("/" + levelFileName));
							GameData.currentMap.read(in);

							DrawFunctions.checkHiddenFlag();

							// check index of pigs in map
							if (GameData.camera instanceof CharacterCamera)
							{
								GameData.currentPigIndex = GameData.currentMap.characters.indexOf(((CharacterCamera) GameData.camera).getCharacter());
							}
						}
						
						// storeNewLevel is set when the player advances from a win screen to a
						// level that qualifies for saving. The new level is then saved right after
						// it loads, and the flag is cleared so a later restart does not save
						// again.
						GameData.wantsToUseSavegame = GameData.storeNewLevel;
						if (GameData.storeNewLevel)
						{
							SaveGame.saveAfterLevelLoad(J2MEActivity.getInstance());
							GameData.storeNewLevel = false;
						}
					}

					// Two-digit label; level 3 gives "03", making the page name
					// <package>/Game/Level - 03.
					String levelStr = ((GameData.level < 10) ? ("0" + GameData.level) : ("" + GameData.level));
					AnalyticsManager.enterView("MyAnalytics", J2MEActivity.getInstance().getPackageName() + "/" + ANALYTICS_PAGEVIEW_NAME + " - " + levelStr);
					
					// Ticking and drawing resume only after the map, camera and box are all in
					// place.
					GameData.readyForDrawing = true;
					Sound.setBackgroundLoopGroup(2);
					
					break;
				}
				
			case 1:
				{
					// levelEndCondition 1 skips the end box and goes straight on. Condition 2 and
					// every other value show an end box with different text ids, play sound 12,
					// and stamp cameraTime, which drives the box slide-in and the 400 ms input
					// lock.
					switch (GameData.levelEndCondition)
					{
						case 1:
							Sound.stopAll();
							startNextLevel();
							break;
							
						case 2:
							GameData.endBox = GameData.box.createEndBox(196610, (Gfx.canvasWidth * 3 / 4), (Gfx.canvasHeight / 4));
							GameData.cameraTime = HG.NOW;
							Sound.stopAll();
							Sound.play(12);
							break;
							
						default:
							GameData.endBox = GameData.box.createEndBox(78, (Gfx.canvasWidth * 3 / 4), (Gfx.canvasHeight / 4));
							GameData.cameraTime = HG.NOW;
							Sound.stopAll();
							Sound.play(12);
							break;
					}
					// Logged for every win, including condition 1, which has already started the
					// next level above.
					AnalyticsManager.logEventWithParametersAndValue("MyAnalytics", "CAT_GAME", "ACTION_LEVEL_WIN", "Game.onEnter(State.END) Level" + GameData.level, 0);
					break;
				}
				
			case 2:
				{
					// cameraTime drives the one-second delay before the fail box slides in and the
					// 400 ms input lock in state 2.
					GameData.cameraTime = HG.NOW;
					Sound.stopAll();
					Sound.play(11);
					break;
				}
		}
	}
	
	public static void onLeave(int fromState, int toState)
	{
	}
	
	/**
	 * Runs numbered commands sent by menus, dialogs and the methods below. Commands that change
	 * level clear readyForDrawing first, so onRun and drawGameScreen stop using the old map while
	 * the load runs. Command 2 starts the level given in the parameter with a fade, 19 fades into
	 * the savegame, and 3 and 20 switch without a fade. 9 fades to the target state, 15 saves, 5
	 * saves and quits, and 4 quits.
	 */
	public static void onCommand(int commandID, int commandParameter)
	{
		switch (commandID)
		{
			case 5:
				{
					// Falls through, so command 5 saves and then quits exactly like command 4.
					SaveGame.save();
					//no break;
				}
					
			case 4:
				{
					quitActivity();
					break;
				}
				
			case 2:
				{
					GameData.readyForDrawing = false;
					GameData.level = commandParameter;
					HG.fadeScreen(0, 8193, GameData.level);
					break;
				}
				
			case 17:
				{
					HG.setOption(0, 0, J2MEActivity.getInstance());
					// If both volumes are 0, the music volume is raised to 50.
					if (HG.getOption(HG.OPTION_VOLUME_MUSIC, J2MEActivity.getInstance()) == 0 && HG.getOption(HG.OPTION_VOLUME_SOUND, J2MEActivity.getInstance()) == 0)
					{
						HG.setOption(HG.OPTION_VOLUME_MUSIC, 50, J2MEActivity.getInstance());
					}
					System.gc();
					Sound.stopAll();
					Sound.play(0);
					HG.getActiveMenu().setState(10, false);
					break;
				}
				
			case 18:
				{
					HG.setOption(HG.OPTION_VOLUME_MUSIC, 0, J2MEActivity.getInstance());
					HG.setOption(HG.OPTION_VOLUME_SOUND, 0, J2MEActivity.getInstance());
					HG.getActiveMenu().setState(10, false);
					break;
				}
				
			case 14:
				{
					activateLevelselect();
					break;
				}
				
			case 13:
				{
					HG.pushMenu(new MenuControls());
					HG.setMenuState(commandParameter, 0);
					break;
				}
				
			case 15:
				{
					// Marking wantsToUseSavegame makes a later restart from the fail screen reload
					// this save instead of the level file (see restartLevel).
					GameData.wantsToUseSavegame = true;
					SaveGame.save();
					break;
				}
				
			case 19:
				{
					GameData.readyForDrawing = false;
					// -42 tells onEnter and onLoadLevelImages to take the level from the savegame.
					GameData.level = -42;
					HG.fadeScreen(0, 8193, GameData.level);
					break;
				}
				
			case 3:
				{
					GameData.readyForDrawing = false;
					GameData.level = -42;
					// Same as command 19 but without the screen fade.
					HG.handleCommand(HG.CMD_TARGET_STATE, GameData.level);
					break;
				}
				
			case 9:
				{
					GameData.readyForDrawing = false;
					// Keeps the current GameData.level; the restart confirmation dialog sends this
					// command.
					HG.fadeScreen(0, HG.CMD_TARGET_STATE);
					break;
				}
				
			case 20:
				{
					GameData.readyForDrawing = false;
					GameData.level = commandParameter;
					HG.handleCommand(HG.CMD_TARGET_STATE, GameData.level);
					break;
				}
		}
	}
	
	/**
	 * Drops the map, camera, death and end box references and resets the coin total. Code that
	 * reads GameData.camera or currentMap after this needs onEnter to set them again.
	 */
	public static void clearGameData()
	{
		//cleanup
		GameData.currentMap = null;
		GameData.camera = null;
		GameData.death = null;
		GameData.endBox = null;
		GameData.coinsTotal = 0;
	}
	
	/**
	 * Control-mode changes are never handled here.
	 */
	public static boolean onControlModeChanged(int controlMode, int controlModeOld) 
	{
		return false;
	}
	
	/**
	 * Key handler while the game is paused. In play state with viewMode 2, the back key (8) goes
	 * to onShowOptionMenu, which sees the pause and resumes the app. The pause flag is then
	 * cleared and the key is consumed; every other key is left unconsumed.
	 */
	public static boolean onKeyPressedPause(int keyCode, boolean doubleClick, boolean sticky)
	{
		boolean consumed = false;
		
		switch (HG.getState()) 
		{
			case 0:
			{
				switch (keyCode)
				{
					case 8:
					{
						//back
						if (GameData.viewMode == 2)
						{
							onShowOptionMenu(8);
							HG.setPause(false);
							consumed = true;
						}
					}
					break;
				}
			}
			break;
		}
		
		return consumed;
	}
	
	/**
	 * Main key handler. Every key first records a press time through additionalCheckKeypress, and
	 * then the state decides where it goes. In state 0 it goes to the option menu, the focused
	 * text box or the camera. States 1 and 2 ignore keys for the first 400 ms after cameraTime and
	 * then act on the end box, and state 3 hands keys to LevelSelect. Only the option menu path
	 * can report a key as consumed.
	 */
	public static boolean onKeyPressed(int keyCode, boolean doubleClick, boolean sticky)
	{
		boolean consumed = false;

		if (scrollSpeed > 8)
		{
			scrollSpeed = 8;
		}
			
		additionalCheckKeypress(keyCode);
		
		switch (HG.getState()) 
		{
			case 0:
			{
				// show options menu...
				if (GameData.viewMode == 2)
				{
					consumed = onKeyPressedMenu(keyCode, sticky);
				}
				else
				{					
					// pass events to the textbox
					if (GameData.box.hasFocus())
					{
						GameData.box.onKeyPress(keyCode, sticky);
					}
					else
					{
						switch (keyCode)
						{
							// Keys 2 to 5 reach the camera only when one exists.
							case 2:
							case 3:
							case 4:
							case 5:
							{
								if (GameData.camera != null)
								{
									GameData.camera.onKeyPressed(keyCode, sticky);
								}
								break;
							}
							case 6:
							case 7:
							case 18:
							case 19:
							case 20:
							case 21:
							{
								GameData.camera.onKeyPressed(keyCode, sticky);
								break;
							}
							
							case 8:
							{
								//back
								onShowOptionMenu(8);
								break;
							}
						}
					}
				}
				break;
			}
			
			case 1:
			{
				//SK are permanent
				if (HG.NOW - GameData.cameraTime >= 400)
				{
					switch (keyCode)
					{
						case 6:
						case 7:
						{
							if (!sticky)
							{
								// The next level is marked for saving only where startNextLevel
								// will load it rather than return to level select. That means the
								// end condition is not 2 and the level is below 26 or from 31 to
								// 51. For example, level 25 qualifies and level 27 does not.
								if((GameData.levelEndCondition != 2) && 
									(GameData.level < 60) && 
									(GameData.level < 26 || (GameData.level >= 31 && GameData.level < 52))
								)
								{
									GameData.storeNewLevel = true;
								}
							}
							//no break
						}
						
						// Keys 6 and 7 fall through to here, so all three keys advance; only 6 and
						// 7 mark the next level for saving.
						case 8:
						{
							// isLoading keeps a second start from being issued while the next
							// level is still loading.
							if (!HG.isLoading() && !sticky)
							{
								startNextLevel();
							}
							break;
						}
							
						default:
						{
							GameData.box.onKeyPress(keyCode, sticky);
							break;
						}
					}
				}
				break;
			}
				
			case 2:
			{
				//SK are permanent
				if (HG.NOW - GameData.cameraTime >= 400)
				{
					// After a loss, keys 6 and 7 restart the level (from the savegame if one is
					// marked) and key 8 leaves through state 4.
					switch (keyCode)
					{
						case 6:
						case 7:
						{
							if (!sticky)
							{
								restartLevel();
							}
							break;
						}
						
						case 8:
						{
							if (!sticky)
							{
								quitActivity();
							}
							break;

						}
						
						default:
						{
							GameData.box.onKeyPress(keyCode, sticky);
							break;
						}
					}
				}
				break;
			}
				
			case 3:
			{
				LevelSelect.onKeypress(keyCode, sticky);
				break;
			}
		}
		
		return consumed;
	}
	
	/**
	 * Time of the last fresh (non-sticky) key press in the option menu, used to throttle held
	 * keys.
	 */
	private static int lastKeypress = 0;
	/**
	 * Handles keys while the option menu is open. A held (sticky) key is ignored until 300 ms have
	 * passed since the last fresh press; after that, every held report acts, so holding a
	 * direction keeps moving the selection. Up and down wrap around ingameMenuFields, key 6 runs
	 * the selected row's action, and key 8 closes the menu.
	 */
	private static boolean onKeyPressedMenu(int keyCode, boolean sticky)
	{
		boolean consumed = false;
		if (!sticky)
		{
			lastKeypress = HG.NOW;
		}
		else if (HG.NOW - lastKeypress >= 300)
		{
			sticky = false;
		}
		
		if (!sticky)
		{
			switch (keyCode)
			{
				// move selection up
				case 3:
				{
					GameData.selectedIngameButton--;
					if (GameData.selectedIngameButton < 0)
					{
						// Moving up from the first entry wraps to the last; with 5 entries, 0
						// becomes 4.
						GameData.selectedIngameButton = DrawFunctions.ingameMenuFields.length - 1;
					}
					break;
				}
				
				// move selection down
				case 4:
				{
					GameData.selectedIngameButton++;
					if (GameData.selectedIngameButton >= DrawFunctions.ingameMenuFields.length)
					{
						GameData.selectedIngameButton = 0;
					}
					break;
				}
				
				// start selected option
				case 6:
				{
					// Column 1 of the selected row holds the action id: 4 saves, 5 loads, 6
					// restarts, 7 opens settings and 8 quits. Any other id does nothing, but the
					// key is still consumed.
					switch (DrawFunctions.ingameMenuFields[GameData.selectedIngameButton][1])
					{
						case 8:
						{
							onOptionMenuQuit();
							break;
						}

						case 7:
						{
							onOptionMenuSettings();
							break;
						}

						case 6:
						{
							onOptionMenuRestart();
							break;
						}

						case 5:
						{
							onOptionMenuLoad();
							break;
						}

						case 4:
						{
							onOptionMenuSave();
							break;
						}
					}
					consumed = true;
					break;
				}
				
				// close menu
				case 8:
				{
					onShowOptionMenu(8);
					consumed = true;
					break;
				}
			}
		}
		
		return consumed;
	}
	
	/**
	 * Decides what follows a won level. Levels 26 to 30, levels 52 and above, and end condition 2
	 * go back to level select. Otherwise the next level's file is opened only to test that it
	 * exists. If it is missing the game quits; if not, the stream is closed and command 2 starts
	 * level + 1 with a fade.
	 */
	private static void startNextLevel()
	{
		// return to the level select for these levels
		if ((GameData.level >= 26 && GameData.level < 31)
			|| (GameData.level >= 52)
			|| (GameData.levelEndCondition == 2)
			|| (GameData.level >= 60))
		{
			activateLevelselect();
		}
		// play next level if possible
		else
		{
			String fileName = LevelData.getLevelFileName(GameData.level + 1);
			InputStream nextLevel = Util.getResourceAsStream("/" + fileName);
			if (nextLevel == null)
			{
				quitActivity();
			}
			else
			{
				try { nextLevel.close(); } catch (java.io.IOException e) { }
				onCommand(2, (GameData.level + 1));
			}
		}
	}
	
	/**
	 * Restart after a loss. Command 3 reloads the savegame if one is in use, otherwise command 2
	 * reloads the level file. Command 3 ignores its parameter because it sets the level to -42
	 * itself.
	 */
	private static void restartLevel()
	{
		// use savegame
		if (GameData.wantsToUseSavegame)
		{
			onCommand(3, -100);
		}
		// restart level
		else
		{
			onCommand(2, GameData.level);
		}
	}
	
	/**
	 * Level select is reached by quitting the game activity. Game data is cleared right after
	 * state 4 is set, before onRun calls dieNow on a later tick.
	 */
	private static void activateLevelselect()
	{
		quitActivity();
		clearGameData();
	}
	
	/**
	 * For keys 1, 6, 7 and 8, stores an expiry time 200 ms ahead of HG.NOW in the matching
	 * GameData field; other keys are ignored. Pointer presses reach here too, through
	 * pointerGetPressSoftkeyArea.
	 */
	private static void additionalCheckKeypress(int keyCode)
	{
		switch (keyCode)
		{
			case 1:
			{
				GameData.keyPausePressed = HG.NOW + 200;
				break;
			}
				
			case 6:
			{
				GameData.keyActionPressed = HG.NOW + 200;
				break;
			}
				
			case 7:
			{
				GameData.keyLSKPressed = HG.NOW + 200;
				break;
			}
				
			case 8:
			{
				GameData.keyRSKPressed = HG.NOW + 200;
				break;
			}
		}
	}

	/**
	 * Points a CharacterCamera at the pig at currentPigIndex. An out-of-range index, including the
	 * initial -1, is first reset to 0. With no characters on the map, the camera is left
	 * unchanged.
	 */
	public static void onPigCurrent()
	{
		if ((GameData.currentPigIndex < 0) || (GameData.currentPigIndex >= GameData.currentMap.characters.size()))
		{
			GameData.currentPigIndex = 0;
		}
		
		if(GameData.currentMap.characters.size() != 0) {
			MovingFigure characterNew = GameData.currentMap.characters.elementAt(GameData.currentPigIndex);
			if (characterNew != null)
			{
				GameData.camera = new CharacterCamera(characterNew, GameData.camera);
			}
		}
	}

	/**
	 * Selects the next pig, wrapping from the last one to index 0, and wraps the current camera in
	 * a CharacterCamera for it.
	 */
	public static void onPigNext()
	{
		GameData.currentPigIndex++;
		if (GameData.currentPigIndex >= GameData.currentMap.characters.size())
		{
			GameData.currentPigIndex = 0;
		}

		MovingFigure characterNew = GameData.currentMap.characters.elementAt(GameData.currentPigIndex);
		if (characterNew != null)
		{
			GameData.camera = new CharacterCamera(characterNew, GameData.camera);
		}
	}

	/**
	 * Selects the previous pig, wrapping from index 0 to the last one; with 3 pigs, index 0
	 * becomes 2.
	 */
	public static void onPigPrevious()
	{
		GameData.currentPigIndex--;
		if (GameData.currentPigIndex < 0)
		{
			GameData.currentPigIndex = GameData.currentMap.characters.size() - 1;
		}

		MovingFigure characterNew = GameData.currentMap.characters.elementAt(GameData.currentPigIndex);
		if (characterNew != null)
		{
			GameData.camera = new CharacterCamera(characterNew, GameData.camera);
		}
	}

	/**
	 * Releases reach the camera only in play state while no text box has focus; the result is
	 * always false.
	 */
	public static boolean onKeyReleased(int keyCode) 
	{
		boolean consumed = false;
		switch (HG.getState()) 
		{
		case 0:
			{
				if(!GameData.box.hasFocus()) {
					GameData.camera.onKeyReleased(keyCode);
				}
			}
		}
		
		return consumed;
	}

	/**
	 * Handles a pointer press, or a click when performsClick is set. With the option menu open,
	 * only clicks are handled, by hit-testing the menu areas. Otherwise a plain press over a
	 * softkey area is recorded as that key's press time, and the state then routes the event. Play
	 * state sends it to the box or the camera. States 1 and 2 act on clicks after the 400 ms lock
	 * and pass plain presses to the box, and state 3 sends it to LevelSelect.
	 */
	public static boolean onPointerPressed(int x, int y, boolean performsClick, boolean doubleClick)
	{
		boolean consumed = false;
		
		if (GameData.viewMode == 2)
		{
			if(performsClick)
				onOptionMenuClick(x, y);
		}
		else 
		{
			if(!performsClick)
				additionalCheckKeypress(pointerGetPressSoftkeyArea(x, y));
			
			switch (HG.getState())
			{
				case 0:
				{
					// pass events to the textbox
					if (GameData.box.hasFocus())
					{
						if(performsClick)
							GameData.box.onPointerClick(x, y);
						else
							GameData.box.onPointerPress(x, y);
					}
					else
					{
						if(performsClick)
							GameData.camera.onPointerClick(x, y);
						else
							GameData.camera.onPointerPress(x, y);
					}
					break;
				}
					
				case 1:
				{
					if(performsClick)
					{
						//SK are permanent
						if (HG.NOW - GameData.cameraTime >= 400)
						{
							int button = pointerGetPressSoftkeyArea(x, y);
							// After a win, a click on softkey area 7 or 8 advances like keys 7 and
							// 8. A click anywhere inside the end box also advances, and marks the
							// next level for saving under the same level rule as the keys.
							switch (button)
							{
								case 7:
								{
									if((GameData.levelEndCondition != 2) && 
											(GameData.level < 60) && 
											(GameData.level < 26 || (GameData.level >= 31 && GameData.level < 52))
									)
									{
										GameData.storeNewLevel = true;
									}
									//no break
								}
			
								case 8:
								{
									if (!HG.isLoading())
									{
										startNextLevel();
									}
									break;
								}
			
								default:
								{
									if(GameData.box.insideCurrentBox(x, y))
									{		
										if((GameData.levelEndCondition != 2) && 
												(GameData.level < 60) && 
												(GameData.level < 26 || (GameData.level >= 31 && GameData.level < 52))
										)
										{
											GameData.storeNewLevel = true;
										}
										startNextLevel();
									}
									break;
								}
							}
						}
					}
					else
					{
						GameData.box.onPointerPress(x, y);
					}
						
					break;
				}
					
				case 2:
				{
					if(performsClick)
					{
						//SK are permanent
						if (HG.NOW - GameData.cameraTime >= 400)
						{
							// After a loss, softkey 7 or a click inside the fail box restarts.
							// Softkey 8 quits through activateLevelselect, which also clears game
							// data.
							int button = pointerGetPressSoftkeyArea(x, y);
							switch (button)
							{
								case 7:
								{
									restartLevel();
									break;
								}
			
								case 8:
								{
									activateLevelselect();
									break;
								}
			
								default:
								{
									if(GameData.box.insideCurrentBox(x, y))
									{		
										restartLevel();
									}
									break;
								}								
							}
						}
					}
					else
					{
						GameData.box.onPointerPress(x, y);
					}
									
					break;
				}
					
				case 3:
				{
					if(performsClick)
						LevelSelect.onPointerClick(x, y);
					else
						LevelSelect.onPointerPress(x, y);
					break;
				}
			}
		}
		return consumed;
	}
	
	/**
	 * Holds reach the camera only during play, with the option menu closed and no box focused.
	 */
	public static boolean onPointerHold(int x, int y)
	{
		boolean consumed = false;
		
		int state = HG.getState();
		if(GameData.viewMode != 2)
		{
			switch (state)
			{
				case 0:
					if (!GameData.box.hasFocus())
					{
						GameData.camera.onPointerHold(x, y);
					}
					break;
			}
		}
		
		return consumed;
	}
	
	/**
	 * Maps a touch point to a key code by testing GamePointer areas in a fixed order, so where
	 * areas overlap, the first one listed wins. Area 2 gives 6, 0 gives 7, 1 gives 8, 3 gives 1
	 * and 10 gives 22; a point outside all of them gives -1.
	 */
	public static int pointerGetPressSoftkeyArea(int x, int y)
	{
		int button = -1;
		
		GamePointer gp = GamePointer.getInstance();
		
		if (gp.hits(2, x, y))
		{
			button = 6;
		}
		else if (gp.hits(0, x, y))
		{
			button = 7;
		}
		else if (gp.hits(1, x, y))
		{
			button = 8;
		}
		else if (gp.hits(3, x, y))
		{
			button = 1;
		}
		else if (gp.hits(10, x, y))
		{
			button = 22;
		}
		else 
		{
			button =  -1;
		}
		
		return button;
	}
	
	/**
	 * Drags follow the same routing as presses; states 1 and 2 both drag the end box.
	 */
	public static boolean onPointerMove(int x, int y, int oldX, int oldY)
	{
		boolean consumed = false;

		if(GameData.viewMode != 2)
		{
			int state = HG.getState();
			switch (state)
			{
				case 0:
					if (GameData.box.hasFocus())
					{
						GameData.box.onPointerDrag(x, y, oldX, oldY);
					}
					else
					{
						GameData.camera.onPointerDrag(x, y, oldX, oldY);
					}
					break;
							
				case 2:
					//no break
								
				case 1:
					GameData.box.onPointerDrag(x, y, oldX, oldY);
					break;
						
				case 3:
					LevelSelect.onPointerDrag(x, y, oldX, oldY);
					break;
			}
		}
		
		return consumed;
	}
	
	public static void onPointerReleased(int x, int y)
	{
		if(GameData.viewMode != 2)
		{
			int state = HG.getState();
			switch (state)
			{
				case 0:
				{
					if (GameData.box.hasFocus())
					{
						GameData.box.onPointerRelease(x, y);
					}
					else
					{
						GameData.camera.onPointerRelease(x, y);
					}
					break;
				}
						
				case 2:
					//no break
						
				case 1:
					GameData.box.onPointerRelease(x, y);
					break;
						
				case 3:
					LevelSelect.onPointerRelease(x, y);
					break;
			}
		}
	}

	/**
	 * Pointer handling during pause. A click unpauses and is consumed. A press unpauses only when
	 * the option menu is open. A press in the top-left eighth of the screen also starts the corner
	 * gesture at step 0.
	 */
	public static boolean onPointerPressedPause(int x, int y, boolean clicked)
	{
		boolean consumed = false;
		
		if (clicked)
		{
			HG.setPause(false);
			consumed = true;
		}
		else
		{
			if (GameData.viewMode == 2)
			{
				HG.setPause(false);
			}
				
			//cheat check: start upper left corner
			if (x < (Gfx.canvasWidth / 8) && y < (Gfx.canvasHeight / 8))
			{
				pausePointerCheatStep = 0;
			}
		}
		
		return consumed;
	}
		
	/**
	 * The gesture completes only if it reached step 4 and the pointer is released inside the
	 * top-left eighth; pause then ends and menu state 15 opens. Any release resets the step to -1.
	 */
	public static void onPointerReleasedPause(int x, int y)
	{
		if ((pausePointerCheatStep == 4) && (x < (Gfx.canvasWidth / 8)) && (y < (Gfx.canvasHeight / 8)))
		{
			HG.setPause(false);
			HG.setMenuState(15);
		}
		
		pausePointerCheatStep = -1;
	}
	
	/**
	 * Advances the corner gesture through top-left, top-right, bottom-right, bottom-left and back
	 * to top-left, following strips one eighth of the screen wide. Leaving the edge being followed
	 * resets the step to -1. On an 800x480 canvas, step 0 needs y to stay at or below 60 until x
	 * passes 700.
	 */
	public static boolean onPointerMovePause(int x, int y, int oldX, int oldY)
	{
		boolean consumed = false;

		switch (pausePointerCheatStep)
		{
			case 0: // top left
			{
				if (y > (Gfx.canvasHeight / 8))
				{
					pausePointerCheatStep = -1;
				}
				
				if (x > (Gfx.canvasWidth * 7 / 8))
				{
					pausePointerCheatStep = 1;
				}
				break;
			}
			
			case 1: // top right
			{
				if (x < (Gfx.canvasWidth * 7 / 8))
				{
					pausePointerCheatStep = -1;
				}
				
				if (y > (Gfx.canvasHeight * 7 / 8))
				{
					pausePointerCheatStep = 2;
				}
				break;
			}
				
			case 2: // bottom right
			{
				if (y < (Gfx.canvasHeight * 7 / 8))
				{
					pausePointerCheatStep = -1;
				}
				if (x < (Gfx.canvasWidth / 8))
				{
					pausePointerCheatStep = 3;
				}
				break;
			}
				
			case 3: // bottom left
			{
				if (x > (Gfx.canvasWidth / 8))
				{
					pausePointerCheatStep = -1;
				}
				if (y < (Gfx.canvasHeight / 8))
				{
					pausePointerCheatStep = 4;
				}
				break;
			}
			
			case 4: // top left
			{
				if (x > (Gfx.canvasWidth / 8))
				{
					pausePointerCheatStep = -1;
				}
				if (y > (Gfx.canvasHeight / 8))
				{
					pausePointerCheatStep = -1;
				}
				break;
			}
		}

		return consumed;
	}

	// cheat gesture check
	private static int pausePointerCheatStep = -1;

	/**
	 * Opens menu state 15 for one fixed code and consumes it; every other code is left unconsumed.
	 */
	public static boolean onCheatCode(long code)
	{
		boolean consumed = false;

		if (code == 496739L)
		{
			HG.setMenuState(15);
			consumed = true;
		}
		
		return consumed;
	}

	/**
	 * On a size change, only level select is re-initialised.
	 */
	public static void onSizeChanged()
	{
		switch (HG.getState())
		{
			case 3:
				LevelSelect.init();
				break;
		}
	}
	
    /**
     * Supplies no image permutations for any image type.
     */
    public static final Image[] createImagePermutations(int imageType, Image image) 
	{
        return null;
    }
	
	/**
	 * Draws one frame, resetting GamePointer first so pointer areas from the previous frame do not
	 * linger. State 0 draws the world, the HUD and any focused box. States 1 and 2 draw the world
	 * with the end or fail box sliding in from the right, and state 3 draws level select. State 4,
	 * and any frame before readyForDrawing is set, clear the screen to colour 0.
	 */
	public static void drawGameScreen(Graphics g)
	{
		if (GameData.readyForDrawing)
		{
			GamePointer.getInstance().reset();
			
			switch (HG.getState())
			{
				case 0:
					DrawFunctions.drawGame(g);
					DrawFunctions.drawHUD(g);
					
					if(GameData.box.hasFocus())
					{
						GameData.box.draw(g);
					}
					break;
						
				case 1:
					{
						DrawFunctions.drawGame(g);

						if (GameData.endBox != null)
						{
							int diff = (HG.NOW - GameData.cameraTime);
							int boxMove = 0;
							int hudMove = 0;
							
							// The box slides in over 400 ms, with boxMove falling from the canvas
							// width to 0. On a 480-wide canvas at diff 100, boxMove is 480 - 120 =
							// 360.
							if (diff < 400)
							{
								boxMove = Gfx.canvasWidth - ((Gfx.canvasWidth * diff) / 400);
							}
							
							int handsX = ((Gfx.canvasWidth / 2) - (GameData.endBox.width / 2));
							// The box sits above the bottom HUD image (98 % of image 136's height)
							// and the ad banner; hudMove stays 0.
							int handsY = Gfx.canvasHeight - ((Gfx.getImageHeight(136) * 98) / 100) - GameData.endBox.height - hudMove - GameData.adBannerHeight;
							// The tile area is reduced by image 116's size and drawn offset by
							// half of it, centring the tiles within the box bounds.
							int scaleWidth  = GameData.endBox.width - Gfx.getImageWidth(116);
							int scaleHeight = GameData.endBox.height - Gfx.getImageHeight(116);
							
							// draw background
							Gfx.drawTiledBox(g, handsX + (Gfx.getImageWidth(116) / 2) + boxMove, 
												handsY + (Gfx.getImageHeight(116) / 2), 
												scaleWidth, 
												scaleHeight, 
												116);
							
							// draw text
							GameData.endBox.paint(g, (Gfx.canvasWidth / 2) + boxMove, handsY, Graphics.HCENTER | Graphics.TOP);
							
							// draw softkeys
							int state = GameData.levelEndCondition == 2 ? -1 : 105;
							// The second softkey id becomes -1 wherever startNextLevel would
							// return to level select: condition 2, levels 26 to 30, and levels 52
							// and above.
							if(GameData.level >= 26 && GameData.level < 31)
							{
								state = -1;
							}
							if(GameData.level >= 52)
							{
								state = -1;
							}
							DrawFunctions.drawTextboxHUD(g, boxMove, -hudMove, false, GameData.endBox, 104, state);
							
							// diff is passed on so the piggy bank animation is timed from the same
							// cameraTime.
							DrawFunctions.drawPiggyBankCollect(g, diff);
						}
					}
								
					break;
					
				case 2:
				{	
					DrawFunctions.drawGame(g);
					
					// The fail box waits one second after the loss and then slides in over 500 ms.
					// At diff 250 on a 480-wide canvas, boxMove is 480 - 240 = 240.
					int diff = (HG.NOW - GameData.cameraTime) - 1 * 1000;
					if(diff >= 0)
					{
						int boxMove = 0;
						int hudMove = 0;

						if(diff < 1 * 500)
							boxMove = Gfx.canvasWidth - ((Gfx.canvasWidth * diff) / (1 * 500));
						
						int handsX = (Gfx.canvasWidth / 2) - (GameData.endBox.width / 2);
						int handsY = Gfx.canvasHeight - ((Gfx.getImageHeight(136) * 98) / 100) - GameData.endBox.height - hudMove - GameData.adBannerHeight;
						int scaleWidth  = GameData.endBox.width  - Gfx.getImageWidth(116);
						int scaleHeight = GameData.endBox.height - Gfx.getImageHeight(116);

						// draw background
						Gfx.drawTiledBox( g, handsX + (Gfx.getImageWidth(116) / 2) + boxMove, handsY + (Gfx.getImageHeight(116) / 2), scaleWidth, scaleHeight, 116 );

						// draw text
						GameData.endBox.paint(g, (Gfx.canvasWidth / 2) + boxMove, handsY, Graphics.HCENTER | Graphics.TOP);
						
						// draw softkeys
						DrawFunctions.drawTextboxHUD(g, boxMove, -hudMove, false, GameData.endBox, 104, 105);

					}
					break;
				}

				case 3:
					LevelSelect.drawScreen(g);
					break;
					
				case 4:
					Gfx.clearScreen(g, 0);
					break;
			}
		}
		else
		{
			Gfx.clearScreen(g, 0);
		}
	}
	
	/**
	 * Returns 20 for fade type 0 and 0 for any other type.
	 */
	public static int initFade(int fadeType, int fadeStep)
	{
		int transitionTime = 0;
		switch (fadeType)
		{
			case 0:
				transitionTime = 20;
				break;
		}
		return transitionTime;
	}

	public static void onScreenFadeFinished(int fadeType)
	{
	}
	
	/**
	 * Draws the pig wipe for fade type 0. With fadeParameter -1, a filled band grows from the left
	 * edge with pig sprite 122 along its right side. Otherwise the band grows from the right edge
	 * with sprite 121 along its left side. The band travels the canvas width plus one sprite
	 * width, so the sprites end fully off screen. For example, width 480 and a 40-pixel sprite
	 * give fadeSize 520, and step 10 of 20 gives offset 260.
	 */
	public static void drawScreenFade(Graphics g, int fadeType, int fadeStep, int maxSteps, int fadeParameter)
	{
		switch (fadeType)
		{
			// Sticky Pig Fade
			case 0:
			{
				// On the last step only the loading screen is drawn.
				if (fadeStep == maxSteps)
				{
					// Fade out
					if (fadeParameter == -1)
					{
						DrawFunctions.drawLoadingScreen(g, 0, 100);
					}
					// Fade in
					else
					{
						DrawFunctions.drawLoadingScreen(g, 0, 0);
					}
				}
				else
				{
					// Compute offset
					int fadeSize = Gfx.canvasWidth + Gfx.getImageWidth(121);
					g.setColor(Gfx.getColor(31));
					// Step 0 gives offset 0 directly; otherwise the offset grows linearly and
					// reaches fadeSize on the last step.
					int offset = (fadeStep == 0) ? 0 : (fadeSize * fadeStep) / maxSteps;

					int from 		= 0;
					int sprite 		= 0;
					int anchor 		= 0;
					int clipWidth	= 0;
					int spriteX		= 0;

					// Fade out - the filled area grows from the left edge
					if (fadeParameter == -1)
					{
						sprite 		= 122;
						anchor 		= 20;
						from		= 0;
						clipWidth	= offset;
						spriteX		= clipWidth;
					}
					// Fade in - the filled area grows from the right edge
					else
					{
						sprite 		= 121;
						anchor 		= 24;
						from		= Gfx.canvasWidth - offset;
						clipWidth	= offset;
						spriteX		= from;
					}

					g.fillRect(from, 0, clipWidth, Gfx.canvasHeight);

					// Sprites are stacked from y 0 along the band edge, in steps of their own
					// height, until the canvas height is covered.
					int spriteHeight = Gfx.getImageHeight(sprite);

					// Draw pigs along the edge of the filled area
					for (int y = 0; y < Gfx.canvasHeight; y += spriteHeight)
					{
						Gfx.drawImage(	g,
										spriteX,
										y,
										sprite,
										0,
										anchor);
					}

					// Draw current screen content
					if (fadeParameter == -1)
					{
						DrawFunctions.drawLoadingScreen(g, spriteX - fadeSize, 100);
					}
					// Draw loading screen with moving pigs
					else
					{
						DrawFunctions.drawLoadingScreen(g, spriteX, 0);
					}
				}
		
				break;
			}
		}
	}

	/**
	 * The pause overlay is skipped in state 4, while the game is leaving.
	 */
	public static void drawPauseScreen(Graphics g)
	{
		if (HG.getState() != 4)
		{
			DrawFunctions.drawPauseScreen(g);
		}
	}

	/**
	 * Every loading state draws the shared loading screen at x offset 0 with the given progress.
	 */
	public static void drawLoadingScreen(Graphics g, int loadingState, int progress)
	{
		// Settings for the loading bar
		int loadingBarHeight	= 5;
		int loadingBarWidth		= Gfx.canvasWidth * 2 / 3;
		int loadingBarX			= (Gfx.canvasWidth - loadingBarWidth) / 2;
		int loadingBarY			= Gfx.canvasHeight * 2 / 3 - loadingBarHeight;
		int loadingBarProgress	= loadingBarWidth * progress / 100;
		
		switch (loadingState)
		{
			default:
				DrawFunctions.drawLoadingScreen(g, 0, progress);
				break;
		}
	}
	
	/**
	 * Hurting a pig costs at most one coin per 3000 ms of game time. hurtTimer is pushed 3000
	 * ahead, so a pig hurt at TIME 1000 cannot lose another coin until TIME passes 4000. With
	 * coins left, one is removed and a coin effect spawns at the pig; with none, the coin box does
	 * not flash. Either way the pig flashes and the device vibrates for 200 ms.
	 */
	public static void onHurtPig(MovingFigure pig)
	{
		if (GameData.TIME > GameData.hurtTimer)
		{
			GameData.hurtTimer = GameData.TIME + 3000;

			GameData.flashCoinBox = true;
			if (GameData.levelCoinsCollected > 0)
			{
				GameData.levelCoinsCollected--;
				SpecialFX fx = new SpecialFX(pig.position, 154, 400, 4);
				GameData.currentMap.add(fx);
			}
			else
			{
				GameData.flashCoinBox = false;
			}
			pig.activateFlashing();
			
			Device.vibrate(200);
		}
	}

	/**
	 * Resumes the app if HG is paused; otherwise switches on viewMode. From viewMode 0 it resets
	 * the menu selection and sends key 21 to the camera. From viewMode 2 it sets viewMode back to
	 * 0 and stamps viewTime.
	 */
	public static void onShowOptionMenu(int button)
	{
		if (HG.isPaused())
		{
			HG.instance.resumeApp();
		}
		else
		{
			switch (GameData.viewMode)
			{
				// show menu
				case 0:
					GameData.selectedIngameButton = 0;
					if (GameData.camera != null)
					{
						GameData.camera.onKeyPressed(21, false);
					}
					break;
					
				case 2:
					GameData.viewMode = 0;
					GameData.viewTime = HG.NOW;
					break;
			}
		}
	}
	
	/**
	 * Hit-tests the option menu areas in order; the first hit runs its action, and later areas are
	 * not tested.
	 */
	private static void onOptionMenuClick(int x, int y)
	{
		GamePointer gp = GamePointer.getInstance();
		
		if(gp.hits(3, x, y))
			onOptionMenuPause();
		else if(gp.hits(8, x, y))
			onOptionMenuQuit();
		else if(gp.hits(7, x, y))		
			onOptionMenuSettings();
		else if(gp.hits(4, x, y))
			onOptionMenuSave();
		else if(gp.hits(5, x, y))
			onOptionMenuLoad();
		else if(gp.hits(6, x, y))
			onOptionMenuRestart();
	}

	/**
	 * Android dialogs must be built on the UI thread, so the dialog is posted there. Only the left
	 * (OK) button acts here, sending command 9 to restart the level.
	 */
	private static void onOptionMenuRestart()
	{
		J2MEActivity.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// confirmation dialog for restart
				Dialog dlg = DialogFactory.getInstance().create(J2MEActivity.getInstance(), R.string.T_MENU_RESTART, J2MEActivity.getInstance().getResources().getString(R.string.T_MENU_RESTART_QUESTION), R.drawable.but_ok, R.drawable.but_deny, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switch (v.getId())
						{
							case R.id.dlg_button_left:
								HG.handleCommand(9, 0);
								break;
						}
					}
				});

				dlg.setOwnerActivity(J2MEActivity.getInstance());
				dlg.show();
			}
		});

	}

	/**
	 * The load dialog is offered only when a save exists; confirming sends command 19, which fades
	 * into the savegame.
	 */
	private static void onOptionMenuLoad()
	{
		if(SaveGame.hasSave(J2MEActivity.getInstance())) {
			J2MEActivity.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// confirmation dialog for load
					Dialog dlg = DialogFactory.getInstance().create(J2MEActivity.getInstance(), R.string.T_MENU_LOAD, J2MEActivity.getInstance().getResources().getString(R.string.T_MENU_LOAD_QUESTION), R.drawable.but_ok, R.drawable.but_deny, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							switch (v.getId())
							{
								case R.id.dlg_button_left:
									HG.handleCommand(19, 0);
									break;
							}
						}
					});

					dlg.setOwnerActivity(J2MEActivity.getInstance());
					dlg.show();
				}
			});
		}
	}

	/**
	 * Confirming sends command 15, which saves and marks the savegame for use by later restarts.
	 */
	private static void onOptionMenuSave()
	{
		J2MEActivity.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// confirmation dialog for save
				Dialog dlg = DialogFactory.getInstance().create(J2MEActivity.getInstance(), R.string.T_MENU_SAVE, J2MEActivity.getInstance().getResources().getString(R.string.T_MENU_SAVE_QUESTION), R.drawable.but_ok, R.drawable.but_deny, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switch (v.getId())
						{
							case R.id.dlg_button_left:
								HG.handleCommand(15, 0);
								break;
						}
					}
				});

				dlg.setOwnerActivity(J2MEActivity.getInstance());
				dlg.show();
			}
		});
	}

	/**
	 * Opens SettingsActivity directly, with no confirmation, after setting the activity
	 * transition.
	 */
	private static void onOptionMenuSettings()
	{
		final J2MEActivity context = J2MEActivity.getInstance();
		Intent intent = new Intent(context, SettingsActivity.class);
		context.setActivityTransition();
		context.startActivity(intent);
	}

	/**
	 * Confirming logs the quit with a two-digit level label and then leaves through quitActivity.
	 */
	private static void onOptionMenuQuit()
	{
		J2MEActivity.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// confirmation dialog for quit
				Dialog dlg = DialogFactory.getInstance().create(J2MEActivity.getInstance(), R.string.T_MENU_CLOSE, J2MEActivity.getInstance().getResources().getString(R.string.T_MENU_CLOSE_QUESTION), R.drawable.but_ok, R.drawable.but_deny, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switch (v.getId())
						{
							case R.id.dlg_button_left:
								AnalyticsManager.logEventWithParametersAndValue("MyAnalytics", "CAT_GAME", "ACTION_LEVEL_QUIT", "Level " + ((GameData.level < 10) ? ("0" + GameData.level) : ("" + GameData.level)), 0);
								Game.quitActivity();
								break;
						}
					}
				});

				dlg.setOwnerActivity(J2MEActivity.getInstance());
				dlg.show();
			}
		});
	}

	/**
	 * The pause area in the option menu goes through onShowOptionMenu, like the back key.
	 */
	private static void onOptionMenuPause()
	{
		onShowOptionMenu(1);
	}
	
	/**
	 * Options are written before state 4 is set, so the settings are on disk before dieNow
	 * switches activity on the next onRun.
	 */
	public static void quitActivity()
	{
		// after setting the state, onRun moves out of the Game activity
		HG.writeOptions(J2MEActivity.getInstance());
		HG.setState(4);
	}

	/**
	 * Runs from onRun in state 4. The game thread is paused and readyForDrawing is cleared before
	 * the switch, which stops further ticks and draws; ads are hidden before the main menu appears
	 * with the enter animation.
	 */
	private static void dieNow()
	{
		// pause the game thread
		J2MEActivity.getInstance().pauseJ2METhread();

		GameData.readyForDrawing=false;
		// transition to the main menu
		ReflectAPI.overridePendingTransition(J2MEActivity.getInstance(), R.anim.activity_enter, R.anim.activity_exit_instant);
		AdManager.setAdVisibility("MyAds", false);
		MainActivity.switchActivity(MainMenuActivity.class);
	}

	/**
	 * Stores the keyboard flag and lets any existing camera update its options; with no camera,
	 * only the flag changes.
	 */
	public static void onKeyboardVisibility(boolean keyboardVisible)
	{
		GameData.keyboardVisible = keyboardVisible;

		if (GameData.camera != null) {
			GameData.camera.updateOptions();
		}
	}

}
