/*
 * Abstract base for the app's data objects. Its custom serialization hook reconnects a
 * deserialized object to the running application and gives it a new readyLock object.
 */
package com.telronor.application.datasatellite.dataobjects;

import com.telronor.application.NewsApplication;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class BaseDataObject extends DataObject {
		
	protected class ViewHolder {

	}
	
	public BaseDataObject(MMAFApplication application) {
		super(application);
	}
	
	
	private void writeObject(ObjectOutputStream out)
	{
		try{
			out.defaultWriteObject();
		}catch(Exception e){}
	}
	
	private void readObject(ObjectInputStream in)
	{
		try{
			in.defaultReadObject();
			// Restored from the static app context rather than from the stream.
			application = NewsApplication.appContext;
			readyLock = new Object();
		}catch(Exception e){}
	}
	
}
