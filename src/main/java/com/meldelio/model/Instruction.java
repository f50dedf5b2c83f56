package com.meldelio.model;

import com.meldelio.Constants;

import org.json.JSONObject;

/**
 * One instruction of a rule: an opcode with its optional value and arguments, all read as text.
 */
public class Instruction {

	/**
	 * Position x holds arg(x+1), so getArg(n) reads args[n - 1].
	 */
	private static final String[] NUMBERED_ARGS = {Constants.ARG1, Constants.ARG2, Constants.ARG3,
			Constants.ARG4, Constants.ARG5, Constants.ARG6, Constants.ARG7, Constants.ARG8, Constants.ARG9};

	private String opcode;
	private String value;
	private String arg;
	private String[] args = new String[NUMBERED_ARGS.length];

	public Instruction(JSONObject instruction) {
		// Absent keys stay null, and every caller tests for null.
		opcode = instruction.optString(Constants.OPCODES_OPCODE, null);
		value = instruction.optString(Constants.OPCODES_VALUE, null);
		arg = instruction.optString(Constants.ARG, null);
		for (int x = 0; x < NUMBERED_ARGS.length; x++) {
			args[x] = instruction.optString(NUMBERED_ARGS[x], null);
		}
	}

	public String getOpcode() {
		return opcode;
	}

	public String getValue() {
		return value;
	}

	public String getArg() {
		return arg;
	}

	/**
	 * @return argument argN (1 to 9), null when absent
	 */
	public String getArg(int n) {
		// n outside 1 to 9 throws ArrayIndexOutOfBoundsException.
		return args[n - 1];
	}
}
