/*
 * Holds the special-object tables of levels 31-60 as four static arrays of MapObjectInformation
 * rows; six, nine, six and nine rows make the 30 tables. Nearly every row holds only the opening
 * pair: an empty-named code-40 entry carrying 1 and a code-39 entry whose value cycles 1, 2, 0
 * from each array's first row.
 */
package com.hg.aporkalypse.game.map;

import com.hg.aporkalypse.game.objects.MapObjectInformation;

/**
 * The special objects of the levels 31-60, one table a level, as LevelData reads them. Made by
 * src/main/make_placeholders.py with the level files.
 */
public class Chapter2 extends Chapter {

	/**
	 * Six rows. The third adds an empty-named code-43 entry carrying 1 and a "win" group of one
	 * code-20 and one code-22 entry with null strings, the same layout that the first and last
	 * rows of Chapter1.highLevels use with 3 and 2.
	 */
	public static final MapObjectInformation[][] update1LowLevels = {
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("", 43, 1, null, null), new MapObjectInformation("win", 20, 0, null, null), new MapObjectInformation("win", 22, 9, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) } };

	/**
	 * Nine rows of the opening pair alone, with code-39 values 1, 2, 0 repeated three times.
	 */
	public static final MapObjectInformation[][] update1MidLevels = {
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) } };

	/**
	 * Six rows. The last breaks the 1, 2, 0 run with a code-39 value of 34, the value that the
	 * first row of Chapter1.highLevels also ends with. It adds an "intro" group: a code-20 entry,
	 * a code-22 entry with "boss" as fourth argument, and a code-22 entry carrying "P143".
	 */
	public static final MapObjectInformation[][] update1HighLevels = {
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 34, null, null), new MapObjectInformation("intro", 20, 0, null, null), new MapObjectInformation("intro", 22, 8, "boss", null), new MapObjectInformation("intro", 22, 7, "", "P143") } };

	/**
	 * Nine rows of the opening pair alone, laid out exactly like update1MidLevels but built as
	 * separate objects.
	 */
	public static final MapObjectInformation[][] update1BonusLevels = {
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) } };
}
