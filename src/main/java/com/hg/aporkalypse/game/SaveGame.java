/*
 * Keeps two kinds of saved data: per-level coin records with the unlock-all and remove-ads flags
 * (shared preferences plus a coin file in the app's files directory), and a mid-level snapshot
 * kept in record store 2 through Util. The coin array loads lazily: most coin and lock queries
 * call readCoins first when it is still null, and setCoinCount only ever raises a value before
 * rewriting the file. A full snapshot is an int id followed by records of group tag byte, length
 * byte and payload. read() needs the basic-info group first because it reloads the level's map. It
 * then matches placeables, cages, triggers and balance blocks against the fresh map by spawn or
 * key position and rebuilds the object list from the matches.
 */
package com.hg.aporkalypse.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.hg.aporkalypse.game.map.LevelData;
import com.hg.aporkalypse.game.map.Map;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.map.Tickable;
import com.hg.aporkalypse.game.objects.BalanceBlocks;
import com.hg.aporkalypse.game.objects.Cage;
import com.hg.aporkalypse.game.objects.DeathPig;
import com.hg.aporkalypse.game.objects.Enemy;
import com.hg.aporkalypse.game.objects.FragileBlock;
import com.hg.aporkalypse.game.objects.HungerPig;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.MovingFigure;
import com.hg.aporkalypse.game.objects.PestiPig;
import com.hg.aporkalypse.game.objects.Placeable;
import com.hg.aporkalypse.game.objects.WarPig;
import com.hg.aporkalypse.game.triggers.Trigger;
import com.hg.aporkalypse.game.view.CharacterCamera;
import com.hg.aporkalypse.game.view.FreeCameraImpr;
import com.hg.aporkalypse.util.Util;
import com.hg.framework.manager.AnalyticsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SaveGame {

	public static final int MIN_SOLVED_LEVELS_TO_GET_RATED = 4;
	public static final int MIN_SOLVED_LEVELS_TO_GET_MOREGAMES = 8;

	private static final String PREFERENCE_NAME = "Aporkalypse";
	private static final String PREF_UNLOCK_ALL = "UnlockLevels";
	private static final String PREF_REMOVE_ADS = "RemoveAds";
	
	/**
	 * Starting size of the buffer that holds one group payload while reading; it grows when a
	 * group is larger.
	 */
	private static final int READBUFFER_SIZE = 50;
	
	/**
	 * Slack added whenever the payload buffer grows, e.g. a 60-byte group gives a 65-byte buffer.
	 */
	private static final int READBUFFER_SIZE_EXCESS = 5;
	
	private static final String DATA_NAME = "APORKDATA";
		
	private static final String COIN_FILE_APPENDIX = "XxX";
		
	/**
	 * Written as the first int of a full snapshot; read() and readLevelNumber choose their path by
	 * comparing against it.
	 */
	private static final int SAVEGAME_ID = 4325377;

	/**
	 * First int of a snapshot that holds only the level number, written by saveAfterLevelLoad.
	 */
	private static final int SAVEGAME_LEVELONLY_ID = 4356609;

	/**
	 * First int of the coin file; readCoins ignores a file that starts with anything else.
	 */
	private static final int COIN_ID = 4390657;

	/**
	 * Indexed by level number, 61 slots for levels 0–60; -1 means the level was never solved, 0 or
	 * more is the best coin count won. Null until first loaded.
	 */
	private static int[] coins = null;

	/**
	 * Cached from preferences by readCoins; once true, getLocked and hasLockedLevels report every
	 * level as open.
	 */
	public static boolean unlockedAllLevels = false;

	public static boolean removedAds = false;
	
	/**
	 * Sets the flag and persists it at once; commit writes synchronously, so the value survives an
	 * immediate exit.
	 */
	public static void setUnlockAllLevels(Context context)
	{
		unlockedAllLevels = true;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_UNLOCK_ALL, unlockedAllLevels);
        editor.commit();
	}
	
	/**
	 * Also clears the banner flag in GameData so the change takes effect without a restart.
	 */
	public static void setRemoveAds(Context context)
	{
		removedAds = true;
		GameData.showsAdBanner = false;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_REMOVE_ADS, removedAds);
        editor.commit();
	}
	
	private static void initCoins()
	{
		// Every slot starts at -1, so a fresh array means no level solved.
		coins = new int[61];
		for(int i = 0; i < coins.length; i++)
		{
			coins[i] = -1;
		}
	}
	
	/**
	 * Loads the preference flags, then the coin file (COIN_ID followed by one byte per level). A
	 * missing, unreadable or foreign file leaves a fresh all -1 array.
	 */
	private static void readCoins(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        unlockedAllLevels = prefs.getBoolean(PREF_UNLOCK_ALL, false);
        removedAds = prefs.getBoolean(PREF_REMOVE_ADS, false);
        
		File coinFile;
		boolean readCoins = false;
		// File name is DATA_NAME plus 1 plus the appendix, the same path storeCoins writes.
		coinFile = new File(context.getFilesDir().getAbsolutePath() + "/" + getName(1)+COIN_FILE_APPENDIX);

		if(coinFile.exists() && coinFile.canRead())
		{
			try (DataInputStream coinIn = new DataInputStream(new FileInputStream(coinFile))) {
				
				if(coinIn.readInt() == COIN_ID)
				{
					initCoins();
					for(int i = 0; i < coins.length; i++)
					{
						// readByte is signed, so the stored -1 marker comes back as -1.
						coins[i] = coinIn.readByte();
					}
					readCoins = true;
				}
			} catch (EOFException e) {
				// A file cut short keeps the counts read so far; one cut before them holds none.
				readCoins = coins != null;
			} catch (IOException e) {
				//nada, no file found -> only first start
			}
		}
		
		if(readCoins == false)
		{
			initCoins();
		}
	}
	
	/**
	 * Solved levels drop to 0 coins but stay solved, and unsolved ones stay -1, so the lock state
	 * derived from -1 does not change.
	 */
	public static void resetCoins(Activity context)
	{
		if(coins == null)
			readCoins(context);
		
		for(int i = 0; i < coins.length; i++)
		{
			if (coins[i] > 0) {
				coins[i] = 0;// Only change value if coins were already won
			}
		}
		storeCoins(context);
	}
	
	/**
	 * Overwrites the coin file in the layout readCoins expects. IO errors are swallowed, leaving
	 * the in-memory counts newer than the file.
	 */
	private static void storeCoins(Context context)
	{		
		File coinFile;
		coinFile = new File(context.getFilesDir().getAbsolutePath() + "/" + getName(1)+COIN_FILE_APPENDIX);
		
		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(coinFile);
			DataOutputStream coinOut = new DataOutputStream(fileStream);
			coinOut.writeInt(COIN_ID);
			
			for(int i = 0; i < coins.length; i++)
			{
				// writeByte keeps only the low 8 bits, so a count reads back unchanged only within
				// -128..127.
				coinOut.writeByte(coins[i]);
			}
		} catch (IOException e) {
			
		} finally {
			if (fileStream != null) {
				try {
					fileStream.flush();
					fileStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Level 0 reports -1 without loading anything. Other levels index the array directly, so a
	 * level outside 0..60 throws ArrayIndexOutOfBoundsException.
	 */
	public static int getCoinCount(int level, Context context)
	{
		if(level == 0)
		{
			return -1;
		}
		if(coins == null)
			readCoins(context);
		return coins[level];
	}

	/**
	 * Stores only an improvement: stored 3, new 2 leaves it alone. A first solve with 0 coins
	 * beats -1 and marks the level solved. The parameter shadows the field, hence SaveGame.coins.
	 */
	public static void setCoinCount(int level, int coins, Context context)
	{
		if(SaveGame.coins == null)
			readCoins(context);
		
		if(SaveGame.coins[level] < coins)
		{
			SaveGame.coins[level] = coins;			
			storeCoins(context);
		}
	}
	
	/**
	 * Pack 0 sums levels 1–30 and pack 1 sums 31–60 (start 31, end min(61, 61)). Pack 2 gives
	 * start 61 and an empty range, returning 0. A negative pack fails the start >= 0 check and
	 * also returns 0. Unsolved -1 slots are skipped.
	 */
	public static int getCoinTotal(Context context, int pack)
	{
		if(coins == null)
			readCoins(context);
		
		int count = 0;
		int start = pack*30+1;
		int end = Math.min(start+30, coins.length);
		if(start >= 0)
		{
			for(int i = start; i < end; i++)
			{
				if(coins[i] > 0)
				{
					count += coins[i];
				}
			}
		}
		return count;
	}
	
	public static boolean hasLockedLevels(Context context)
	{
		// Loading coins first also loads unlockedAllLevels from preferences before it is checked.
		if(coins == null)
			readCoins(context);
		
		if(unlockedAllLevels)
			return false;
		
		for(int i = 0; i < coins.length; i++)
		{					
			if (getLocked(i, context)){
				return true;
			}
		}
		return false;
	}
	

	
	/**
	 * Levels 26–30 cost min(level*50-1200, (level-1)*10): 26 gives min(100, 250)=100 and 30 gives
	 * min(300, 290)=290. Levels 52 and up cost 290+(level-60)*30: 52 gives 50 and 60 gives 290.
	 * Any other level costs 0.
	 */
	public static int getCoinsNeeded(int level) {
		int coinsneeded = 0;
		if (level >= 26 &&level < 31) {
			int packSpecific = level * 50 - 1200;
			int general = (level - 1) * 10;
			coinsneeded = Math.min(packSpecific, general);
		}else if(level >= 52){ 
			coinsneeded = 290 + (level-60)*30;
		}
		return coinsneeded;
	}
	
	/**
	 * Levels 26–30 and 52–60 open once solved or once their pack's coin total reaches
	 * getCoinsNeeded. Level 0 is always open. Any other level opens when the one before it is
	 * solved, or else by the count below. Out-of-range levels are locked.
	 */
	public static boolean getLocked(int level, Context context){
		if(level < 0 || level >= 61)
			return true;
		
		boolean result = true;
		
		if(unlockedAllLevels)
			return false;
		
		if(level >= 26 && level < 31)
		{
			if(getCoinCount(level, context) >= 0 || getCoinTotal(context, 0) >= getCoinsNeeded(level))
			{
				result = false;
			}
		}else if(level >= 52)
		{
			if(getCoinCount(level, context) >= 0 || getCoinTotal(context, 1) >= getCoinsNeeded(level))
				result = false;
		} else if(level != 0 && (level <= 0 || getCoinCount(level-1,context) == -1))
		{
			// previous level unsolved: allow up to two unsolved levels in this pack
			int startlevel;
			// Level 31 with level 30 unsolved gives an empty loop (31 to 30), so locked stays 0
			// and level 31 opens.
			if(level >= 31 ){
				startlevel = 31;
			}else{
				startlevel=1;
			}
			int locked = 0;
			for (int i = startlevel; i < level; i++) {
				if (getCoinCount(i, context) == -1)
					locked++;
			}
			// E.g. level 10 with levels 5 and 9 unsolved: locked is 2, so it opens; a third
			// unsolved level before it keeps it locked.
			if (locked < 3)
				result = false;
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Counts solved levels in the pack holding the given level. For the second pack the threshold
	 * is halved with integer division (8 gives 4, 5 gives 2). The analytics event is logged on
	 * every call, whatever the result.
	 */
	public static boolean canShowPopup(Context context, int level, int minSolvedLevelsToPopup){
		
		boolean result=false;
		
		int startll=1;
		int endll=31;
		if(level>=31){
			startll=31;
			endll=startll+30;
			minSolvedLevelsToPopup/=2;
		}
		int counter=0;
		for(int i=startll;i<endll;i++){
			if(getCoinCount(i, context) != -1){
				counter++;
			}
		}	
		AnalyticsManager.logEventWithParametersAndValue("MyAnalytics","CAT_APPLICATION","Progress Update", "added", 0);
		if(counter>=minSolvedLevelsToPopup){
			result=true;
		}
		return result;
	}
	
	/**
	 * Id 1 names the coin file base and id 2 the snapshot record store.
	 */
	public static String getName(int rsId){		
		return DATA_NAME + rsId;
	}
	
	/**
	 * Only checks that a file or directory named for record store 2 exists in the files directory;
	 * its contents are not validated.
	 */
	public static boolean hasSave(Activity context) {
		boolean exists = false;
		try {
			String recordStoreName = getName(2);
			File filesDir = context.getFilesDir();
			File dir = new File(filesDir.getAbsolutePath() + "/" + recordStoreName);
			exists = dir.exists();
		} catch (NullPointerException e) {
			exists = false;
		}
			
		return exists;
	}
	
	/**
	 * Writes a full snapshot to record store 2; the flush result is ignored.
	 */
	public static void save() {
		DataOutputStream out = Util.writeRecordStore(2);			
		store(out);
		if(Util.flushRecordStore() == false)
		{
		}
	}
	
	/**
	 * Replaces any snapshot with one holding just the level number, so a later load restarts that
	 * level from its map file.
	 */
	public static void saveAfterLevelLoad(Activity context) {
		if(Util.doesRecordStoreExist(2)) {
			Util.deleteRecordStore(2);
		}			
		
		DataOutputStream out = Util.writeRecordStore(2);			
		storeLevelId(out);
		if(Util.flushRecordStore() == false)
		{
		}
	}
	
	/**
	 * Does nothing when record store 2 does not exist.
	 */
	public static void load(){
		if(Util.doesRecordStoreExist(2))
		{			
			DataInputStream in = Util.readRecordStore(2);	
			read(in);	
		}
	}
	
	/**
	 * Group tags for the snapshot; each group is written by storeGroup as tag, length byte,
	 * payload.
	 */
	private static final byte  GROUP_BASIC_INFO		= 1;
	private static final byte  GROUP_PLACEABLE 		= 2;
	private static final byte  GROUP_CAMERA    		= 3;
	private static final byte  GROUP_TRIGGER			= 4;
	private static final byte  GROUP_BALANCE_BLOCK = 5;
	private static final byte  GROUP_CAGE				= 6;
	
	/**
	 * The length goes out as one byte and readers read it back with a signed readByte, so each
	 * payload must stay under 128 bytes.
	 */
	private static void storeGroup(byte group, ByteArrayOutputStream byteSource, DataOutputStream out) throws IOException
	{
		byteSource.flush();
		byte[] bytes = byteSource.toByteArray();
		out.writeByte(group);
		out.writeByte(bytes.length);
		out.write(bytes);
	}
	
	public static void storeLevelId(DataOutputStream out) {
		try {
			out.writeInt(SAVEGAME_LEVELONLY_ID);
			out.writeInt(GameData.level);
		} catch (IOException e) {

		}

	}
	
	/**
	 * Basic info is written first because read() skips every group that precedes it. Then come
	 * storable placeables, cages, triggers, balance blocks, and the camera last. One byte buffer
	 * is reused and reset before each group so each payload holds only that group's bytes.
	 */
	public static void store(DataOutputStream out) {
		try {
			out.writeInt(SAVEGAME_ID);
			DataOutputStream byteStream;
			ByteArrayOutputStream byteSource = new ByteArrayOutputStream();		
			byteStream = new DataOutputStream(byteSource);				
			
			storeBasics(byteStream);	
			byteStream.flush();
			storeGroup(GROUP_BASIC_INFO, byteSource, out);
			
			Vector cageList = new Vector();
			for(int index = GameData.currentMap.objects.size()-1; index >= 0; index--)
			{
				MapObject curObj = (MapObject)GameData.currentMap.objects.elementAt(index);
				if(curObj instanceof Placeable)
				{
					// Cages are collected whether or not they are storable and get their own group
					// after the placeable pass.
					if(curObj instanceof Cage)
						cageList.addElement(curObj);
					if(((Placeable) curObj).isStorable())
					{
						byteSource.reset();
						storePlaceable(byteStream, (Placeable)curObj);	
						byteStream.flush();
						storeGroup(GROUP_PLACEABLE, byteSource, out);
					}
				}
			}
			
			for(int index = cageList.size()-1; index >=0; index--)
			{
				Cage curCage = (Cage)cageList.elementAt(index);
				byteSource.reset();
				storeCage(byteStream, curCage);
				byteStream.flush();
				storeGroup(GROUP_CAGE, byteSource, out);
			}
			
			for(int index = GameData.currentMap.triggers.size()-1; index >= 0; index--)
			{
				Trigger curTri = (Trigger)GameData.currentMap.triggers.elementAt(index);
				byteSource.reset();
				storeTrigger(byteStream, curTri);
				byteStream.flush();
				storeGroup(GROUP_TRIGGER, byteSource, out);
			}
			
			for(int index = GameData.currentMap.ticker.size()-1; index >= 0; index--)
			{
				Tickable ticky = (Tickable)GameData.currentMap.ticker.elementAt(index);
				if(ticky instanceof BalanceBlocks)
				{
					BalanceBlocks bb = (BalanceBlocks)ticky;
					byteSource.reset();
					storeBalanceBlock(byteStream, bb);
					byteStream.flush();
					storeGroup(GROUP_BALANCE_BLOCK, byteSource, out);
				}
			}
			
			byteSource.reset();
			storeCamera(byteStream);			
			byteStream.flush();
			storeGroup(GROUP_CAMERA, byteSource, out);
			
			
			
			
		} catch (IOException e) {

		}		
	}
	
	/**
	 * Layout is int level, byte coins collected, int time; readBasics reads them in the same
	 * order.
	 */
	private static void storeBasics(DataOutputStream byteStream) throws IOException
	{
		byteStream.writeInt(GameData.level);
		byteStream.writeByte(GameData.levelCoinsCollected);
		byteStream.writeInt(GameData.TIME);
	}
	
	/**
	 * Reloads the level's map from its resource file, so later groups can match against a freshly
	 * built map. The coin and time values are assigned after the map read.
	 */
	private static void readBasics(DataInputStream inStream) throws IOException
	{
		int level 				= inStream.readInt();
		int coinsCollected 	= inStream.readByte();
		int time					= inStream.readInt();
		
		GameData.level = level;
		String name = LevelData.getLevelFileName(GameData.level);
		if(name != null && name.equals("") == false)
		{
			GameData.currentMap.read(new DataInputStream(Util.getResourceAsStream("/"+name)));
			DrawFunctions.checkHiddenFlag();
		}
		
		GameData.levelCoinsCollected 	= coinsCollected;
		GameData.TIME 					= time;
		
	}
	
	private static final int CAM_TYPE_POS	= 0;
	private static final int CAM_TYPE_CHAR	= 1;
	/**
	 * Character codes: 1 HungerPig, 2 DeathPig, 3 PestiPig, 4 WarPig, 0 any other figure. No
	 * figure or an Enemy falls back to the position type. The tile and sub-position fields are
	 * written in both cases, so readCamera can fall back to them.
	 */
	private static void storeCamera(DataOutputStream byteStream) throws IOException
	{
		MovingFigure mf;
		if(GameData.camera instanceof CharacterCamera)
		{
			CharacterCamera charCam = (CharacterCamera)GameData.camera;
			mf = charCam.getCharacter();
		}
		else if(GameData.camera instanceof FreeCameraImpr)
		{
			FreeCameraImpr freeCam = (FreeCameraImpr)GameData.camera;
			mf = freeCam.getCharacter();
		}
		else
		{
			mf = null;
		}
		
		if(mf instanceof Enemy)
			mf = null;
		if(mf != null)
		{
			int piggy = 0;
			if(mf instanceof WarPig)
				piggy = 4;
			else if(mf instanceof DeathPig)
				piggy = 2;
			else if(mf instanceof HungerPig)
				piggy = 1;
			else if(mf instanceof PestiPig)
				piggy = 3;
			byteStream.writeByte(CAM_TYPE_CHAR);
			byteStream.writeByte(piggy);
				
		}
		else
		{
			byteStream.writeByte(CAM_TYPE_POS);
		}
		byteStream.writeByte(GameData.camera.getCenterZ());
		byteStream.writeByte(GameData.camera.getCenterY());
		byteStream.writeByte(GameData.camera.getCenterX());
		byteStream.writeInt(GameData.camera.getSubZ());
		byteStream.writeInt(GameData.camera.getSubY());
		byteStream.writeInt(GameData.camera.getSubX());
	}
	
	/**
	 * Within the characters list the last match wins, and code 0 takes the last character. A match
	 * skips the position fields, which is harmless because each group has its own stream. An
	 * unknown type leaves the camera unchanged.
	 */
	private static void readCamera(DataInputStream inStream) throws IOException
	{
		int type = inStream.readByte();
		switch(type)
		{
			case CAM_TYPE_CHAR:
				int piggy 	= inStream.readByte();
				
				MovingFigure center = null;
				for(int i = 0; i < GameData.currentMap.characters.size(); i++)
				{
					MovingFigure mf = GameData.currentMap.characters.elementAt(i);
					switch(piggy)
					{
						case 1:
							if(mf instanceof HungerPig)
								center = mf;
							break;
						case 2:
							if(mf instanceof DeathPig)
								center = mf;
							break;
						case 3:
							if(mf instanceof PestiPig)
								center = mf;
							break;
						case 4:
							if(mf instanceof WarPig)
								center = mf;
							break;
						default:
							center = mf;
							break;
					}
				}
				if(center != null)
				{
					GameData.camera = new CharacterCamera(center, null);
					break;
				}
				// no matching character: fall through to the stored position
			case CAM_TYPE_POS:			
				int tileZ 	= inStream.readByte();
				int tileY 	= inStream.readByte();
				int tileX 	= inStream.readByte();
				int subZ 	= inStream.readInt();
				int subY 	= inStream.readInt();
				int subX 	= inStream.readInt();
				
				GameData.camera = new FreeCameraImpr(tileZ, tileY, tileX, subZ, subY, subX);
			break;
			default:
			break;
		}
	}
	
	/**
	 * The spawn point is the key because a reloaded map holds each object at its spawn cell; then
	 * come the current position and the object's own data.
	 */
	private static void storePlaceable(DataOutputStream byteStream, Placeable cur) throws IOException
	{
		Position curKey = cur.getSpawnPoint();
		byteStream.writeByte(curKey.z);
		byteStream.writeByte(curKey.y);
		byteStream.writeByte(curKey.x);
		byteStream.writeByte(cur.position.z);
		byteStream.writeByte(cur.position.y);
		byteStream.writeByte(cur.position.x);
		cur.store(byteStream);
	}
	
	/**
	 * Finds the storable placeable whose spawn point matches, moves it on the map from its spawn
	 * cell to the saved position, and shifts it from objects to readObjects so a repeated key
	 * cannot match it twice. With no match, the rest of the group is ignored.
	 */
	private static void readPlaceable(DataInputStream inStream, Vector readObjects) throws IOException
	{
		int keyZ = inStream.readByte();
		int keyY = inStream.readByte();
		int keyX = inStream.readByte();
		
		for(int index = GameData.currentMap.objects.size()-1; index >= 0; index--)
		{
			MapObject curObj = (MapObject)GameData.currentMap.objects.elementAt(index);
			if(curObj instanceof Placeable)
			{
				Placeable cur = (Placeable)curObj; 
				if(cur.isStorable())
				{
					if(cur.getSpawnPoint().equals(keyZ, keyY, keyX))
					{
						cur.position.z = inStream.readByte();
						cur.position.y = inStream.readByte();
						cur.position.x = inStream.readByte();
						cur.restore(inStream);
						
						GameData.currentMap.removeObjectFrom(cur.getSpawnPoint(), curObj);
						GameData.currentMap.moveObjectTo(cur.position, curObj);
						readObjects.addElement(curObj);
						GameData.currentMap.objects.removeElementAt(index);
						break;
					}
				}
			}
		}
	}
	
	private static void storeTrigger(DataOutputStream byteStream, Trigger trigger) throws IOException
	{
		Position key = trigger.getKey();
		byteStream.writeByte(key.z);
		byteStream.writeByte(key.y);
		byteStream.writeByte(key.x);
		trigger.store(byteStream);
	}
	
	/**
	 * Triggers stay in the map's list and are updated in place; an unmatched key is ignored.
	 */
	private static void readTrigger(DataInputStream inStream) throws IOException
	{
		int keyZ = inStream.readByte();
		int keyY = inStream.readByte();
		int keyX = inStream.readByte();
		for(int index = GameData.currentMap.triggers.size()-1; index >= 0; index--)
		{
			Trigger cur = (Trigger)GameData.currentMap.triggers.elementAt(index);
			if(cur.getKey().equals(keyZ, keyY, keyX))
			{
				cur.read(inStream);
				break;
			}
		}
	}
	
	private static void storeCage(DataOutputStream byteStream, Cage cage) throws IOException
	{
		Position key = cage.getSpawnPoint();
		byteStream.writeByte(key.z);
		byteStream.writeByte(key.y);
		byteStream.writeByte(key.x);
		cage.store(byteStream);
	}
	
	/**
	 * Restores a cage's own data without moving it on the map, then moves it from objects to
	 * readObjects so it survives the cleanup in read().
	 */
	private static void readCage(DataInputStream inStream, Vector readObjects) throws IOException
	{
		int keyZ = inStream.readByte();
		int keyY = inStream.readByte();
		int keyX = inStream.readByte();
		for(int index = GameData.currentMap.objects.size()-1; index >= 0; index--)
		{
			MapObject cur = (MapObject)GameData.currentMap.objects.elementAt(index);
			if(cur instanceof Cage)
			{
				if(((Cage)cur).getSpawnPoint().equals(keyZ, keyY, keyX))
				{
					((Cage)cur).restore(inStream);
					GameData.currentMap.objects.removeElementAt(index);
					readObjects.addElement(cur);
					break;
				}
			}
		}
	}
	
	private static void storeBalanceBlock(DataOutputStream byteStream, BalanceBlocks bb) throws IOException
	{
		Position key = bb.getKey();
		byteStream.writeByte(key.z);
		byteStream.writeByte(key.y);
		byteStream.writeByte(key.x);
		bb.store(byteStream);
	}
	
	/**
	 * Balance blocks stay in the ticker list and are updated in place by key.
	 */
	private static void readBalanceBlock(DataInputStream inStream) throws IOException
	{
		int keyZ = inStream.readByte();
		int keyY = inStream.readByte();
		int keyX = inStream.readByte();
		for(int index = GameData.currentMap.ticker.size()-1; index >= 0; index--)
		{
			Tickable cur = (Tickable)GameData.currentMap.ticker.elementAt(index);
			if(cur instanceof BalanceBlocks)
			{
				BalanceBlocks bb = (BalanceBlocks)cur;
				if(bb.getKey().equals(keyZ, keyY, keyX))
				{
					bb.read(inStream);
					break;
				}
			}
		}
	}
	
	/**
	 * Moves every placeable with this spawn point into readObjects. It must run while read() is
	 * active, because readObjects is null before and after.
	 */
	public static void registerAsRead(int spawnZ, int spawnY, int spawnX)
	{
		for(int i = GameData.currentMap.objects.size()-1; i >=0; i--)
		{
			MapObject mo = (MapObject)GameData.currentMap.objects.elementAt(i);
			if((mo instanceof Placeable) && ((Placeable)mo).getSpawnPoint().equals(spawnZ, spawnY, spawnX))
			{
				GameData.currentMap.objects.removeElementAt(i);
				readObjects.addElement(mo);
			}
		}
	}
	
	public static Vector readObjects = null;

	/**
	 * Returns the level without restoring anything: the stored int for a level-only snapshot, the
	 * first int of the basic-info group for a full one, and -1 if neither is found or on an IO
	 * error.
	 */
	public static int readLevelNumber(DataInputStream in){
		try {
			int id = in.readInt();

			if (id == SAVEGAME_LEVELONLY_ID) {
				return in.readInt();
			}
			byte data[] = new byte[READBUFFER_SIZE];
			DataInputStream inStream;
			byte group;
			byte size;

			while (in.available() > 0) {

				group = in.readByte();
				size = in.readByte();
				if (size > data.length) {
					data = new byte[size + READBUFFER_SIZE_EXCESS];
				}

				in.read(data, 0, size);
				ByteArrayInputStream bis = new ByteArrayInputStream(data, 0,
						size);
				inStream = new DataInputStream(bis);

				switch (group) {
				case GROUP_BASIC_INFO:
					return inStream.readInt();
				default:
					break;
				}
			}

		} catch (IOException e) {

		}
		return -1;
	}
	
	
	/**
	 * Unknown ids throw a RuntimeException, which the IOException handler does not catch, so it
	 * reaches the caller. An IO error stops the restore partway through.
	 */
	public static void read(DataInputStream in)
	{
		try {
			int id = in.readInt();
			
			if(id == SAVEGAME_ID)
			{				
				boolean basicsRead = false;
				readObjects = new Vector();
				byte data[] = new byte[READBUFFER_SIZE];
				byte group, size;
				DataInputStream inStream;
				
				while(in.available() > 0 )
				{
					
					group = in.readByte();
					size = in.readByte();
					if(size > data.length)
					{
						data = new byte[size+READBUFFER_SIZE_EXCESS];
					}
					
					// Reading byte by byte makes a truncated store end in EOFException rather than
					// a short payload.
					for(int index = 0; index < size; index++)
					{
						data[index] = in.readByte();
					}
					// Groups before basic info are skipped, since there is no freshly loaded map
					// to match them against yet.
					if(group==GROUP_BASIC_INFO||basicsRead){
						ByteArrayInputStream bis = new ByteArrayInputStream(data,0,size);
						
						inStream = new DataInputStream(bis);
						
						switch(group)
						{
							case GROUP_BASIC_INFO:
								readBasics(inStream);
								basicsRead = true;
							break;
							case GROUP_CAMERA:
								readCamera(inStream);
							break;
							case GROUP_PLACEABLE:
								readPlaceable(inStream, readObjects);
							break;
							case GROUP_TRIGGER:
								readTrigger(inStream);
							break;
							case GROUP_BALANCE_BLOCK:
								readBalanceBlock(inStream);
							break;
							case GROUP_CAGE:
								readCage(inStream, readObjects);
							break;
						}
					}
				}
				
				int i;
				
				// Whatever is still in objects matched no group, so it is taken off the map. Cages
				// and fragile blocks are first restored with null.
				for(i = GameData.currentMap.objects.size()-1; i >= 0; i--)
				{
					MapObject mo = (MapObject)GameData.currentMap.objects.elementAt(i);
					GameData.currentMap.remove(mo);
					if(mo instanceof Cage)
					{
						((Cage)mo).restore(null);
					}
					else if(mo instanceof FragileBlock)
					{
						((FragileBlock)mo).restore(null);
					}
				}
				GameData.currentMap.runRemove();
				// The matched objects become the new object list and are placed at their restored
				// positions.
				GameData.currentMap.objects = readObjects;
				for(i = readObjects.size()-1; i >= 0; i--)
				{
					MapObject mo = (MapObject)readObjects.elementAt(i);
					GameData.currentMap.moveObjectTo(mo.getPosition(), mo);
				}
				
				GameData.currentMap.sortRun();
				
			}
			else if(id == SAVEGAME_LEVELONLY_ID)
			{
				// Level-only snapshot: builds a fresh map, free camera, no selected pig and zero
				// time, then loads the level file.
				GameData.level = in.readInt();		
				GameData.camera = new FreeCameraImpr();
				GameData.currentPigIndex = -1;
				
				GameData.TIME = 0;
				
				GameData.currentMap = new Map();
				GameData.box.reset();
				
				String name = LevelData.getLevelFileName(GameData.level);
				//load map
				if(name != null && name.equals("") == false)
				{
					GameData.currentMap.read(new DataInputStream(Util.getResourceAsStream("/"+name)));	
					
					DrawFunctions.checkHiddenFlag();
							
					// The pig index is set only when the camera is a CharacterCamera after the map
					// load; otherwise it stays -1.
					if(GameData.camera instanceof CharacterCamera)
					{
						GameData.currentPigIndex = GameData.currentMap.characters.indexOf(((CharacterCamera)GameData.camera).getCharacter());
					}
				}
				
				
			}
			else
			{
				throw new RuntimeException();
			}
		} catch (IOException e) {
		}
		readObjects = null;
	}
	
	/**
	 * Resets every coin slot to -1, writes the coin file, then deletes the snapshot; the
	 * preference flags are left untouched.
	 */
	public static void deleteAll(Context context)
	{
		initCoins();
		storeCoins(context);
		
		
		String recordStoreName = getName(2);
        if (recordStoreName.contains("/") || recordStoreName.contains("\\"))
            throw new IllegalArgumentException("Invalid recordstore name: " + recordStoreName + ". Name must not contain path separators");
		File filesDir = context.getFilesDir();
		
		File dir = new File(filesDir.getAbsolutePath() + "/" + recordStoreName);
		
		// File.delete fails on a non-empty directory, so its files are deleted first and the
		// directory is deleted again.
		if(dir.delete() == false)
		{
			if(dir.isDirectory())
			{
				boolean fileGone = true;
				for(File file : dir.listFiles())
				{
					fileGone &= file.delete();
				}
				dir.delete();
			}
		}
	}
	
}
