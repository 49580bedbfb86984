package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's object: it holds the value that the host or the extension
 * hands in, and for an instance of a named class, that class name and its constructor arguments.
 */
public class FREObject {

	protected final Object value;
	private final String className;

	protected FREObject(Object value) {
		this(null, value);
	}

	private FREObject(String className, Object value) {
		this.className = className;
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String className, FREObject[] constructorArgs)
			throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return new FREObject(className, constructorArgs);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof String)) {
			throw new FRETypeMismatchException("not a String: " + this);
		}
		return (String) value;
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Number)) {
			throw new FRETypeMismatchException("not a Number: " + this);
		}
		return ((Number) value).doubleValue();
	}

	/** The class that newObject(className, args) named, or null. */
	public String getClassName() {
		return className;
	}

	/** The constructor arguments that newObject(className, args) was given, or null. */
	public FREObject[] getConstructorArgs() {
		return className == null ? null : (FREObject[]) value;
	}

	@Override
	public String toString() {
		return className == null ? String.valueOf(value) : className + java.util.Arrays.toString((FREObject[]) value);
	}
}
