package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's exception of the same name.
 */
public class FREWrongThreadException extends Exception {

	public FREWrongThreadException(String message) {
		super(message);
	}
}
