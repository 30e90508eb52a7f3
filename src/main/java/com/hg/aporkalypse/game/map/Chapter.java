package com.hg.aporkalypse.game.map;

import com.hg.aporkalypse.menuactivity.DecisionMaker;

/**
 * Numeric codes for chapter data. Chained values fix the platform codes: PLATFORM 1, WAYPOINT 2,
 * WAYPOINT_JUMP 3, WAYPOINT_STOP 4, DURATION_WAYPOINT 5, DURATION_MOVE 6, WAYPOINT_ATTACK 7,
 * OPTIONS 8.
 */
public class Chapter {
	public static final int FALSE = 0;
	public static final int TRUE = 1;

	protected static final int ENEMY = 30;
	protected static final int ENEMY_WAYPOINT = ENEMY+1;

	protected static final int PLATFORM = 1;
	/** (X,Y) Position.*/
	protected static final int PLATFORM_WAYPOINT = PLATFORM+1;
	/** Platform will stop here. */
	protected static final int PLATFORM_WAYPOINT_STOP = 4;
	/** Platform will stop shortly and then jump to next waypoint. */
	protected static final int PLATFORM_WAYPOINT_JUMP = PLATFORM_WAYPOINT+1;
	/** Pig has to fire here. */
	protected static final int PLATFORM_WAYPOINT_ATTACK = 7;
	/** Time between two waypoints. (Time) */
	protected static final int PLATFORM_DURATION_WAYPOINT = PLATFORM_WAYPOINT_STOP+1;
	/** Time between two waypoints. (Move) */
	protected static final int PLATFORM_DURATION_MOVE = PLATFORM_DURATION_WAYPOINT+1;
	/** Type and settings of platform.*/
	protected static final int PLATFORM_OPTIONS = 8;

	/** An special condition, that must be fulfilled to complete this chapter. */
	protected static final int SPECIAL_END_CONDITION = 43;
	/** An special condition, that must be fulfilled by the player's pig to complete this chapter. */
	protected static final int REQUIRED = 42;
	/**
	 * This CAGE is 41, a separate code from Block.CAGE, which is 33.
	 */
	protected static final int CAGE = 41;
	protected static final int BALANCEBLOCK = 10;
	protected static final int START_CAMERA = 40;
	protected static final int BACKGROUND_TYPE = 39;
	
	protected static final int TRIGGER = 20;
	
	protected static final int TRIGGER_CONDITION = TRIGGER+1;
	protected static final int TRIGGER_EFFECT = TRIGGER_CONDITION+1;
	protected static final int GARGOYLE = 50;
	
	protected static final int explainText(final int textIdKey, final int textIdPointer, final int textIdXperia) {
		// Uses textIdXperia only when DecisionMaker reports PSX keys, otherwise textIdPointer.
		if (!DecisionMaker.getInstance().hasPsxKeys()) return textIdPointer;
		return textIdXperia;
	}
	
	protected static final int alternativeText(final int textIdKey, final int textIdMed, final int textIdMin) {
		return textIdKey;
	}
}
