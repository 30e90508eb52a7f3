/*
 * Turns a numeric condition type code and its action string into a Condition. WEIGHT parses the
 * action as a number. META and PLATFORM_DEATH_WATCH receive the action string unchanged. The other
 * handled types ignore it.
 */
package com.hg.aporkalypse.game.triggers;

public class ConditionFactory {
	public static final int UNDEFINED  = 0;
	public static final int WEIGHT      = 1;
	public static final int WEIGHT_ONCE = 2;
	public static final int LEVER       = 3;
	public static final int TARGET      = 4;
	public static final int META        = 5;
	public static final int PIG_ENTER     = 6;
	public static final int PLATFORM_DEATH_WATCH = 7;
	
	public static Condition create (int type, String action) {
		Condition condition;
		
		switch (type) {
			case WEIGHT:
				int weight = 0;
				try {
					weight = Integer.parseInt(action);
				} 
				catch (NumberFormatException nfe) {}
				condition = new ConditionWeight (weight);
				break;
			case LEVER:
				condition = new ConditionLever ();
				break;
			case TARGET:
				condition = new ConditionTarget ();
				break;
			case META:
				condition = new ConditionMeta (action);
				break;
			case PIG_ENTER:
				condition = new ConditionPigEnter ();
				break;
			case PLATFORM_DEATH_WATCH:
				condition = new ConditionPlatformDeathWatch (action);
				break;
				
			// UNDEFINED, WEIGHT_ONCE and any unlisted code fall through to here and throw.
			default:
				throw new IllegalArgumentException ("ConditionFactory.create(...): cannot create condition with invalid type "+type+" .");
		}
		
		return condition;
	}
	
}
