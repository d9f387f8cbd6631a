package com.telronor.framework.datasatellite.interfaces;

/**
 * Has no methods, so implementing it changes no behaviour by itself.
 */
public interface CachableDisplayable
{
	// just a marker...
}
