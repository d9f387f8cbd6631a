/*
 * Base for Displayable objects that hold only an application reference and, unlike DataObject,
 * pass through no load or process stages.
 */
package com.telronor.framework.datasatellite;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.interfaces.Displayable;

public abstract class StaticDisplayableObject implements Displayable {
	
	protected MMAFApplication application;
	
	public StaticDisplayableObject(MMAFApplication application) {
		
		this.application = application;
	}

}
