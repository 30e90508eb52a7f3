/*
 * Decodes and runs a small set of script opcodes for ScriptEngine in two steps. fetchCommand reads
 * an opcode's operands from the script stream and stores them with setParameters. execCommand then
 * acts on those parameters by pushing, jumping, comparing, waiting or opening a message box.
 * Unknown opcodes are logged in both steps.
 */
package com.hg.aporkalypse.game;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.menu.Menu;
import com.hg.aporkalypse.util.ScriptEngine;

public final class ScriptHandler {

	private static final int CMD_SHOW_MESSAGE = 0x51;

	private static final int CMD_PUSH_BYTE = 0x04;

	private static final int CMD_PUSH_JACK = 0x06;

	private static final int CMD_PUSH_SHORT = 0x05;

	private static final int CMD_PUSH_INT = 0x07;

	private static final int CMD_STACK_OPERATION = 0x11;

	private static final int CMD_STACK_COMPARE = 0x12;

	private static final int CMD_STACK_COMPARE_TO = 0x13;

	private static final int CMD_JUMP = 0x1A;

	private static final int CMD_JUMP_IF_TRUE = 0x1B;

	private static final int CMD_JUMP_IF_FALSE = 0x1C;

	private static final int CMD_WAIT = 0x21;

	public static void fetchCommand(final int cmd) {
		int p1 = 0;
		int p2 = 0;
		int p3 = 0;
		int p4 = 0;

		// Operand width depends on the opcode: jump targets are read unsigned (0 to 65535), and
		// wait counts and selectors as unsigned bytes. An unknown opcode still stores four zero
		// parameters.
		switch (cmd) {
		case CMD_SHOW_MESSAGE:
		case CMD_PUSH_JACK:
			p1 = ScriptEngine.getJack();
			break;

		case CMD_PUSH_BYTE:
			p1 = ScriptEngine.getByte();
			break;

		case CMD_PUSH_SHORT:
			p1 = ScriptEngine.getShort();
			break;

		case CMD_PUSH_INT:
			p1 = ScriptEngine.getInt();
			break;

		case CMD_JUMP:
		case CMD_JUMP_IF_TRUE:
		case CMD_JUMP_IF_FALSE:
			p1 = ScriptEngine.getUShort();
			break;

		case CMD_WAIT:
		case CMD_STACK_COMPARE:
		case CMD_STACK_OPERATION:
			p1 = ScriptEngine.getUByte();
			break;

		case CMD_STACK_COMPARE_TO:
			p1 = ScriptEngine.getUByte();
			p2 = ScriptEngine.getByte();
			break;

		default:
			HG.logError("fetchCommand: Unknown Script Command: #" + Integer.toHexString(cmd));
			break;
		}

		ScriptEngine.setParameters(p1, p2, p3, p4);
	}

	public static String getCommandDescription(int cmd, int p1, int p2, int p3, int p4) {
		switch (cmd) {
		default:
			return null;
		}
	}

	public static int execCommand(int cmd, int p1, int p2, int p3, int p4) {
		switch (cmd) {
		case CMD_PUSH_JACK:
		case CMD_PUSH_BYTE:
		case CMD_PUSH_SHORT:
		case CMD_PUSH_INT:
			ScriptEngine.pushStack(p1);
			break;

		case CMD_JUMP:
			ScriptEngine.jump(p1);
			break;

		case CMD_JUMP_IF_TRUE:
			if (ScriptEngine.popStack() != 0) {
				ScriptEngine.jump(p1);
			}
			break;

		case CMD_JUMP_IF_FALSE:
			if (ScriptEngine.popStack() == 0) {
				ScriptEngine.jump(p1);
			}
			break;

		case CMD_WAIT:
			// Counts down. If the stored parameters are passed back each time, p1 = 2 gives
			// returns of 3, 3 and then 1 as p1 goes to 1, 0 and -1.
			if (--p1 >= 0) {
				ScriptEngine.setParameters(p1, p2, p3, p4);
			} else {
				return 1;
			}
			return 3;

		case CMD_STACK_OPERATION:
			ScriptEngine.performStackOperation(p1);
			break;

		case CMD_STACK_COMPARE:
			ScriptEngine.compareStackValues(p1);
			break;

		case CMD_STACK_COMPARE_TO:
			// The signed byte operand is pushed first, so the comparison chosen by p1 works on it
			// together with the value already on the stack.
			ScriptEngine.pushStack(p2);
			ScriptEngine.compareStackValues(p1);
			break;

		case CMD_SHOW_MESSAGE:
			// While a menu is active no box is opened and 3 is returned, the same value WAIT
			// returns while it counts down.
			if (!HG.isMenuActive()) {
				Menu.showMessageBox(p1, -1, 0x1005, 0x1005);
			} else {
				return 3;
			}
			break;

		default:
			HG.logError("execCommand: Unknown Script Command: #" + Integer.toHexString(cmd));
			break;
		}

		return 1;
	}

}
