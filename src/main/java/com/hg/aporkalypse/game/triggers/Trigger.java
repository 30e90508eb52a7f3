package com.hg.aporkalypse.game.triggers;

import com.hg.aporkalypse.game.GameData;
import com.hg.aporkalypse.game.SoundHandler;
import com.hg.aporkalypse.game.map.Position;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A trigger of the level table. Its condition is the AND of its conditions (none counts as
 * false). When it turns true the effects run in order; an EffectDelay holds the rest of the chain
 * for its delay and an EffectText holds it until the next tick. When the condition turns false a
 * switch trigger deactivates the effects that ran, a one-shot trigger stays active.
 */
public class Trigger {

	private static final Vector<Trigger> triggers = new Vector<Trigger>();

	private final String id;
	private final Position key;
	private final boolean isSwitch;
	private final Vector<Condition> conditions = new Vector<Condition>();
	private final Vector<Effect> effects = new Vector<Effect>();
	private boolean hasBaseCondition;
	private boolean active;
	/** Index of the next effect to run while the chain is held, else -1. */
	private int nextEffect = -1;
	private int resumeTime;

	public Trigger(String id, Position pos, boolean isSwitch) {
		this.id = id;
		this.key = pos;
		this.isSwitch = isSwitch;
		triggers.addElement(this);
	}

	public static Trigger get(String id) {
		for (int i = 0; i < triggers.size(); i++) {
			if (triggers.elementAt(i).id.equals(id)) {
				return triggers.elementAt(i);
			}
		}
		return null;
	}

	public static void reset() {
		triggers.removeAllElements();
	}

	public String getId() {
		return id;
	}

	public boolean isActive() {
		return active;
	}

	public Position getKey() {
		return key;
	}

	/** Adds a condition; the first one, made with the trigger itself, is the base condition. */
	public void createCondition(int type, String param) {
		hasBaseCondition = conditions.isEmpty();
		conditions.addElement(ConditionFactory.create(type, param));
	}

	/** Drops the base condition, once, so that the table's own conditions add up. */
	public void clearBaseConditions() {
		if (hasBaseCondition) {
			conditions.removeElementAt(0);
			hasBaseCondition = false;
		}
	}

	public void createEffect(int type, Hashtable<String, Position> lut, String target, String action) {
		effects.addElement(EffectFactory.create(type, lut, target, action));
	}

	public boolean check() {
		boolean condition = !conditions.isEmpty();
		for (int i = 0; i < conditions.size(); i++) {
			condition &= conditions.elementAt(i).check(key);
		}
		if (condition != active) {
			if (condition) {
				active = true;
				runEffects(0);
			} else if (isSwitch) {
				active = false;
				int ran = nextEffect >= 0 ? nextEffect : effects.size();
				nextEffect = -1;
				SoundHandler.setCurrentTrigger(key);
				for (int i = 0; i < ran; i++) {
					effects.elementAt(i).deactivate();
				}
			}
		} else if (nextEffect >= 0 && GameData.TIME >= resumeTime) {
			runEffects(nextEffect);
		}
		return condition;
	}

	private void runEffects(int from) {
		SoundHandler.setCurrentTrigger(key);
		nextEffect = -1;
		for (int i = from; i < effects.size(); i++) {
			Effect effect = effects.elementAt(i);
			effect.activate();
			if (effect instanceof EffectDelay || effect instanceof EffectText) {
				if (i + 1 < effects.size()) {
					nextEffect = i + 1;
					resumeTime = GameData.TIME + (effect instanceof EffectDelay ? ((EffectDelay) effect).getDelay() : 0);
				}
				return;
			}
		}
	}

	/** Writes the state, where the chain stands, and the state of the effects that ran. */
	public void store(DataOutputStream out) throws IOException {
		out.writeBoolean(active);
		out.writeByte(nextEffect);
		out.writeInt(resumeTime - GameData.TIME);
		for (int i = 0; i < ran(); i++) {
			effects.elementAt(i).store(out);
		}
	}

	/** Restores what store wrote; only effects that had run are restored, none runs again. */
	public void read(DataInputStream in) throws IOException {
		active = in.readBoolean();
		nextEffect = in.readByte();
		resumeTime = GameData.TIME + in.readInt();
		for (int i = 0; i < ran(); i++) {
			effects.elementAt(i).restore(active, in);
		}
	}

	private int ran() {
		return !active ? 0 : nextEffect >= 0 ? nextEffect : effects.size();
	}
}
