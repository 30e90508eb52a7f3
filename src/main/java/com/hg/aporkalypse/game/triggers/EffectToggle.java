/*
 * Collects at construction the Toggleable objects on one position and toggles each on activate and
 * again on deactivate, so a pair of calls returns them to their former states; nothing is saved.
 */
package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.map.Position;
import com.hg.aporkalypse.game.objects.MapObject;
import com.hg.aporkalypse.game.objects.Toggleable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class EffectToggle implements Effect {
	private final Vector<Toggleable> toggled = new Vector<Toggleable>();

	/**
	 * The toggleable objects at pos are collected here, while they are all on the map.
	 */
	public EffectToggle(Position pos) {
		// Scanned from the end, so objects are toggled in reverse map order; objects added to the
		// map later are not picked up.
		for (int n = GameData.currentMap.objects.size() - 1; n >= 0; n--) {
			MapObject mo = (MapObject) GameData.currentMap.objects.elementAt(n);
			if (mo instanceof Toggleable && mo.getPosition().equals(pos)) {
				toggled.addElement((Toggleable) mo);
			}
		}
	}

	public void activate() {
		for (int i = 0; i < toggled.size(); i++) {
			toggled.elementAt(i).toggle();
		}
	}

	public void deactivate() {
		activate();
	}

	public void restore(boolean active, DataInputStream inStream) throws IOException {}

	public void store(DataOutputStream stream) throws IOException {}
}
