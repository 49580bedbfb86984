/*
 * Stores the elements in a fixed-length Java array held as the object's value.
 */
package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's array of a fixed length.
 */
public class FREArray extends FREObject {

	private FREArray(int length) {
		super(new FREObject[length]);
	}

	public static FREArray newArray(int length) throws FREWrongThreadException {
		return new FREArray(length);
	}

	public long getLength() {
		return ((FREObject[]) value).length;
	}

	public FREObject getObjectAt(long index) {
		return ((FREObject[]) value)[(int) index];
	}

	public void setObjectAt(long index, FREObject object)
			throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		((FREObject[]) value)[(int) index] = object;
	}

	@Override
	public String toString() {
		return java.util.Arrays.toString((FREObject[]) value);
	}
}
