package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.map.Position;

/**
 * Part of a trigger's condition; position is the trigger's key.
 */
public interface Condition {

	boolean check(Position position);
}
