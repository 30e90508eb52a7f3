package com.hg.aporkalypse.game.objects;

/**
 * An object a trigger switches between two states.
 */
public interface Toggleable {

	void toggle();
}
