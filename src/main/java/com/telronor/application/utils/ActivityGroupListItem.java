/*
 * Bundles a name with an ActivityGroup and a list of strings, which starts empty for each new
 * item.
 */
package com.telronor.application.utils;

import android.app.ActivityGroup;

import java.util.ArrayList;

public class ActivityGroupListItem
{
	/***
	 * Helper class. Holds information about android embedded activity.
	 */

	public String name = null;
	public ActivityGroup activityGroup = null;
	public ArrayList<String> stack = null;
	
	public ActivityGroupListItem(String name, ActivityGroup activityGroup)
	{
		this.name = name;
		this.activityGroup = activityGroup;
		this.stack = new ArrayList<String>();
	}
}
