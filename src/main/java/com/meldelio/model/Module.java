package com.meldelio.model;

/**
 * A module class downloaded with the config; Meldelio starts it once loaded.
 */
public interface Module {

	/**
	 * This is the module's entry point, and it takes no arguments.
	 */
	void start();
}
