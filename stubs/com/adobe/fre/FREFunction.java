package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's native function, called by name through a context's map.
 */
public interface FREFunction {

	public FREObject call(FREContext context, FREObject[] args);
}
