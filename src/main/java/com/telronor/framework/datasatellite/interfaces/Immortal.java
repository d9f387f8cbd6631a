package com.telronor.framework.datasatellite.interfaces;

/**
 * Marker interface for class instances stored in the Immortal section
 * of the data satellite.
 */
public interface Immortal
{}
