/*
 * Callback registered with DataSatellite and run each time a data object reports ready.
 */
package com.telronor.framework.datasatellite;

public interface OnDataObjectReadyListener {

	public void onObjectReady(DataObject object);
	
}
