/*
 * Keeps an ordered list of ActivityGroupListItem entries that callers append to and later fetch by
 * index or by name, where lookup by name is a linear scan from the front.
 */
package com.telronor.application.utils;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityGroupList
{
	/***
	 * Helper class. Holds information about android embedded activity hierarchy.
	 */

	private ArrayList<ActivityGroupListItem> activityGroups = new ArrayList<ActivityGroupListItem>();
	
	public ActivityGroupList()
	{}
	
	public void addGroup(ActivityGroupListItem group)
	{
		activityGroups.add(group);
	}

	public ActivityGroupListItem getGroup(int index)
	{
		return activityGroups.get(index);
	}

	/**
	 * Returns the first item whose name equals the argument, skipping items with a null name;
	 * returns null when nothing matches, including when the argument is null.
	 */
	public ActivityGroupListItem findGroupByName(String name)
	{
		ActivityGroupListItem ret = null;
		Iterator<ActivityGroupListItem> iter = activityGroups.iterator();
		while(iter.hasNext())
		{
			ActivityGroupListItem groupListItem = iter.next();
			{
				if(groupListItem.name != null)
				{
					if(groupListItem.name.equals(name))
					{
						ret = groupListItem;
						break;
					}
				}
			}
		}

		return ret;
	}
}
