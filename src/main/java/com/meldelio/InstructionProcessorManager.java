/*
 * Holds one process-wide InstructionProcessor class and builds a fresh instance of it on each
 * getProcessor call. The class is BaseInstructionProcessor until setClassToInstantiate replaces
 * it.
 */
package com.meldelio;

import android.util.Log;

import com.meldelio.model.BaseInstructionProcessor;
import com.meldelio.model.InstructionProcessor;

public class InstructionProcessorManager {

	private static Class<? extends InstructionProcessor> classToInstantiate = BaseInstructionProcessor.class;
	
	/**
	 * @return the classToInstantiate
	 */
	public static Class<? extends InstructionProcessor> getClassToInstantiate() {
		return classToInstantiate;
	}

	/**
	 * @param classToInstantiate the classToInstantiate to set
	 */
	public static void setClassToInstantiate(Class<? extends InstructionProcessor> classToInstantiate) {
		InstructionProcessorManager.classToInstantiate = classToInstantiate;
	}

	/**
	 * Calls the no-argument constructor through Class.newInstance. An abstract or inaccessible
	 * class is logged under ERROR_TAG and yields null, so callers must handle null.
	 */
	public static InstructionProcessor getProcessor() {
		try {
			return classToInstantiate.newInstance();
		} catch (IllegalAccessException e) {
			Log.e(Constants.ERROR_TAG, Log.getStackTraceString(e));
		} catch (InstantiationException e) {
			Log.e(Constants.ERROR_TAG, Log.getStackTraceString(e));
		}

		return null;
	}

}
