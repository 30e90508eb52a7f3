package com.hg.aporkalypse.util;

import com.hg.aporkalypse.HG;

/**
 * The script interpreter's state: the current script with its program counter, the operands of
 * the current command and an int stack. ScriptHandler reads operands and works on the stack.
 */
public final class ScriptEngine {

	private static final int STACK_SIZE = 32;

	private static final byte[] script = new byte[0];
	private static int pc;
	private static final int[] parameters = new int[4];
	private static final int[] stack = new int[STACK_SIZE];
	private static int stackSize;
	private static boolean debug;

	private ScriptEngine() {
	}

	/** The next byte, -128..127; 0 past the end of the script. */
	public static int getByte() {
		return pc < script.length ? script[pc++] : 0;
	}

	public static int getUByte() {
		return getByte() & 0xFF;
	}

	public static int getShort() {
		return (short) (getUByte() << 8 | getUByte());
	}

	public static int getUShort() {
		return getUByte() << 8 | getUByte();
	}

	/** Three bytes; 0xFFFFFF is -1. */
	public static int getJack() {
		int value = getUByte() << 16 | getUByte() << 8 | getUByte();
		return value == 0xFFFFFF ? -1 : value;
	}

	public static int getInt() {
		return getUShort() << 16 | getUShort();
	}

	/** The operands of the current command; with debugging on, the command is traced. */
	public static void setParameters(int p1, int p2, int p3, int p4) {
		parameters[0] = p1;
		parameters[1] = p2;
		parameters[2] = p3;
		parameters[3] = p4;
		if (debug) {
			HG.logMessage("script @" + pc + ": " + p1 + ", " + p2 + ", " + p3 + ", " + p4);
		}
	}

	public static void pushStack(int value) {
		if (stackSize < STACK_SIZE) {
			stack[stackSize++] = value;
		}
	}

	/** The top value, or 0 for an empty stack. */
	public static int popStack() {
		return stackSize > 0 ? stack[--stackSize] : 0;
	}

	public static void jump(int target) {
		pc = target;
	}

	/** Pops b, then a, and pushes 1 when a op b holds (0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=), else 0. */
	public static void compareStackValues(int op) {
		int b = popStack();
		int a = popStack();
		boolean result;
		switch (op) {
		case 0: result = a == b; break;
		case 1: result = a != b; break;
		case 2: result = a < b; break;
		case 3: result = a <= b; break;
		case 4: result = a > b; break;
		default: result = a >= b; break;
		}
		pushStack(result ? 1 : 0);
	}

	/** 0 add, 1 sub, 2 mul, 3 div, 4 mod, 5 neg, 6 and, 7 or, 8 xor, 9 not. */
	public static void performStackOperation(int op) {
		if (op == 5 || op == 9) {
			int a = popStack();
			pushStack(op == 5 ? -a : (a == 0 ? 1 : 0));
			return;
		}
		int b = popStack();
		int a = popStack();
		switch (op) {
		case 0: pushStack(a + b); break;
		case 1: pushStack(a - b); break;
		case 2: pushStack(a * b); break;
		case 3: pushStack(b != 0 ? a / b : 0); break;
		case 4: pushStack(b != 0 ? a % b : 0); break;
		case 6: pushStack(a & b); break;
		case 7: pushStack(a | b); break;
		default: pushStack(a ^ b); break;
		}
	}

	public static void debugScriptAck(boolean on) {
		debug = on;
	}
}
