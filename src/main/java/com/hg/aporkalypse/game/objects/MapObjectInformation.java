package com.hg.aporkalypse.game.objects;

/**
 * One row of a level's table of special objects (see Chapter for the types): id names a position
 * of the level file.
 */
public class MapObjectInformation {

	public final String id;
	public final int type;
	public final int paramInt;
	public final String paramStr;
	public final String paramStr2;

	public MapObjectInformation(String id, int type, int paramInt, String paramStr, String paramStr2) {
		this.id = id;
		this.type = type;
		this.paramInt = paramInt;
		this.paramStr = paramStr;
		this.paramStr2 = paramStr2;
	}

	public MapObjectInformation(String id, int type, int paramInt, String paramStr) {
		this(id, type, paramInt, paramStr, null);
	}

	public MapObjectInformation(String id, int type, int paramInt) {
		this(id, type, paramInt, null, null);
	}
}
