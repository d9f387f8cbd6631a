/*
 * Holds one search's key and the matching objects, in the order they were added.
 */
package com.telronor.application.search;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
	public String searchKey;

	public List<Object> result = new ArrayList<Object>();
}
