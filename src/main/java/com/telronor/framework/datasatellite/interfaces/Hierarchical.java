/*
 * Declares a lookup that returns the parent object for an index.
 */
package com.telronor.framework.datasatellite.interfaces;

public interface Hierarchical
{
	public Object getParentFor(int index);
}
