package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's exception of the same name.
 */
public class FREInvalidObjectException extends Exception {

	public FREInvalidObjectException(String message) {
		super(message);
	}
}
