/*
 * Holds the special-object tables of levels 0-30 as static arrays of MapObjectInformation entries,
 * with no logic of its own, so a change here is an edit to the data. The single level0 array plus
 * the nine, six, ten and five rows of the four other arrays give the 31 tables. Every table opens
 * with an empty-named entry of code 40 followed by one of code 39, both with null strings, and any
 * named entries come after that pair.
 */
package com.hg.aporkalypse.game.map;

import com.hg.aporkalypse.game.objects.MapObjectInformation;

/**
 * The special objects of the levels 0-30, one table a level, as LevelData reads them. Made by
 * src/main/make_placeholders.py with the level files.
 */
public class Chapter1 extends Chapter {
	/**
	 * Same entries as the first row of lowLevels, but built as separate objects, so editing one
	 * leaves the other unchanged; it holds only the opening code-40 and code-39 pair.
	 */
	public static final MapObjectInformation[] level0 = { new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) };

	/**
	 * Nine rows. Each named group here ("hint", "button", "lever", "t1", "t2", "src", "target")
	 * begins with a code-20 entry and follows it with its code-21 and code-22 entries. The "p1"
	 * group instead has eight entries with codes 1 to 8 and no code-20 entry, and the "t1" and
	 * "t2" groups of that row give "p1" as their fourth argument, as "t2" gives "t1" in the row
	 * before. Values such as "300|300|300" are strings joining three numbers with pipes. The last
	 * two rows carry 2 and 4 in their code-40 entry where the others carry 1.
	 */
	public static final MapObjectInformation[][] lowLevels = {
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("hint", 20, 0, null, null), new MapObjectInformation("hint", 22, 7, "hint", "A140"), new MapObjectInformation("hint", 22, 10, "", "200"), new MapObjectInformation("hint", 22, 6, "end", "300|300|300") },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("button", 20, 1, null, null), new MapObjectInformation("button", 22, 2, "door", null), new MapObjectInformation("button", 22, 7, "", "D141") },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("lever", 20, 1, null, null), new MapObjectInformation("lever", 22, 5, "lift", null), new MapObjectInformation("lever", 22, 7, "", "P142") },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("t1", 20, 0, null, null), new MapObjectInformation("t1", 22, 11, "fx", "water"), new MapObjectInformation("t2", 20, 0, null, null), new MapObjectInformation("t2", 21, 5, "t1", null), new MapObjectInformation("t2", 22, 11, "fx", "fusion"), new MapObjectInformation("t2", 22, 11, "fx", "lava"), new MapObjectInformation("t2", 22, 11, "fx", "summon"), new MapObjectInformation("t2", 22, 11, "fx", "fire_explosion"), new MapObjectInformation("t2", 22, 11, "fx", "angel") },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("src", 20, 0, null, null), new MapObjectInformation("src", 22, 13, "src", "dst") },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("p1", 1, 1, null, null), new MapObjectInformation("p1", 2, 0, "w1", null), new MapObjectInformation("p1", 3, 0, "w2", null), new MapObjectInformation("p1", 4, 0, "w3", null), new MapObjectInformation("p1", 7, 0, "w4", null), new MapObjectInformation("p1", 5, 300, null, null), new MapObjectInformation("p1", 6, 400, null, null), new MapObjectInformation("p1", 8, 4, null, null), new MapObjectInformation("t1", 20, 0, null, null), new MapObjectInformation("t1", 22, 14, "p1", "300|300|300"), new MapObjectInformation("t1", 22, 4, "p1", null), new MapObjectInformation("t2", 20, 0, null, null), new MapObjectInformation("t2", 21, 7, "p1", null), new MapObjectInformation("t2", 22, 12, "", "") },
			{ new MapObjectInformation("", 40, 2, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 4, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("target", 20, 1, null, null), new MapObjectInformation("target", 22, 12, "", "allow") } };

	/**
	 * Six rows with no code-20 groups. The first row's code-40 entry carries 3 where most rows
	 * carry 1; the second row adds two more code-40 entries after the opening pair, one named
	 * "view", so code 40 is not limited to the opener. The last row is the only one here whose
	 * code-39 entry carries 17.
	 */
	public static final MapObjectInformation[][] midLevels = {
			{ new MapObjectInformation("", 40, 3, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("", 40, 9, null, null), new MapObjectInformation("view", 40, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("plate1", 10, 1, "plate2", null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("cage", 41, 0, null, null), new MapObjectInformation("key", 42, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("g1", 50, 4, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 17, null, null), new MapObjectInformation("e1", 30, 0, null, null), new MapObjectInformation("e1", 31, 0, "e1w", null) } };

	/**
	 * Ten rows. The first and last add an empty-named code-43 entry, with 3 and 2, and a "win"
	 * group of one code-20 and one code-22 entry with null strings; the first also ends with a
	 * second code-39 entry carrying 34. Rows two to nine hold only the opening pair, their code-39
	 * values running 2, 0, 1, 2, 0, 1, 2, 0.
	 */
	public static final MapObjectInformation[][] highLevels = {
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("", 43, 3, null, null), new MapObjectInformation("win", 20, 0, null, null), new MapObjectInformation("win", 22, 9, null, null), new MapObjectInformation("", 39, 34, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null), new MapObjectInformation("", 43, 2, null, null), new MapObjectInformation("win", 20, 0, null, null), new MapObjectInformation("win", 22, 9, null, null) } };

	/**
	 * Five rows holding only the opening pair, with code-39 values 2, 0, 1, 2, 0.
	 */
	public static final MapObjectInformation[][] bonusLevels = {
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 1, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 2, null, null) },
			{ new MapObjectInformation("", 40, 1, null, null), new MapObjectInformation("", 39, 0, null, null) } };
}
