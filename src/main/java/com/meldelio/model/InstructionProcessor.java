package com.meldelio.model;

import java.util.ArrayList;

/**
 * Runs a rule's instructions against the invocation that raised the event.
 */
public interface InstructionProcessor {

	/**
	 * These three setters give the invocation context that executeInstructions reads.
	 */
	void setArgs(Object[] args);

	void setTargetObj(Object targetObj);

	void setCallingMethod(String callingMethod);

	/**
	 * @return the text of the current value when the run ends, "" when it is null or the run failed
	 */
	String executeInstructions(ArrayList<Instruction> instructions);
}
