package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's extension entry point, which is not available here. The
 * host loads the class by name, initializes it and asks it for a context.
 */
public interface FREExtension {

	public FREContext createContext(String contextType);

	public void dispose();

	public void initialize();
}
