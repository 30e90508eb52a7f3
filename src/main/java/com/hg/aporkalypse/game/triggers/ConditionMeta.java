package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.map.Position;

public class ConditionMeta implements Condition {
	private static final char ID_SEPERATOR = '|';
	private final String[] triggerIds;

	/**
	 * param names other triggers, split by '|', e.g. "door1|door2".
	 */
	public ConditionMeta(String param) {
		java.util.Vector<String> ids = new java.util.Vector<String>();
		int lastIndex = 0;
		for (int index; (index = param.indexOf(ID_SEPERATOR, lastIndex)) != -1; lastIndex = index + 1) {
			ids.addElement(param.substring(lastIndex, index));
		}
		ids.addElement(param.substring(lastIndex));
		triggerIds = ids.toArray(new String[ids.size()]);
	}

	/**
	 * Satisfied while all named triggers are active. The position is ignored.
	 */
	@Override
	public boolean check(Position position) {
		for (String id : triggerIds) {
			Trigger trigger = Trigger.get(id);
			if (trigger == null || !trigger.isActive()) {
				return false;
			}
		}
		return true;
	}
}
