/*
 * Becomes true once the platform looked up by code at construction is no longer alive; the checked
 * position is ignored.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.Platform;

public class ConditionPlatformDeathWatch implements Condition {
	private Platform platform;
	
	public ConditionPlatformDeathWatch (String platformCode) {
		platform = Platform.get (platformCode);
	}

	@Override
	public boolean check(Position position) {
		return !platform.isAlive();
	}

}
