/*
 * Shows TipItems as TipItemView rows and can narrow them by a case-insensitive substring match on
 * their text. mOriginalItems is the source list and mItems the shown list. With no filter both are
 * the caller's list, so its changes appear after notifyDataSetChanged. IconifiedFilter builds the
 * matching list and swaps it into mItems on publish. The last constraint is kept in a static field
 * so a new adapter can reapply it through setListItems.
 */
package com.telronor.application.itips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class TipListAdapter 
extends BaseAdapter 
implements Filterable
{

	private Context mContext;
	private List<TipItem> mItems = new ArrayList<TipItem>();
	private List<TipItem> mOriginalItems = new ArrayList<TipItem>();
	private IconifiedFilter mFilter = new IconifiedFilter();
	/**
	 * Static, so every adapter instance shares it. It stays null until a filter first runs.
	 */
	private static String lastFilter;
	
	public TipListAdapter(Context context)
	{
		mContext = context;
	}
	
	public void addItem(TipItem it) 
	{
		mItems.add(it); 
		// The source keeps it too, so a filter finds it.
		if (mOriginalItems != mItems)
		{
			mOriginalItems.add(it);
		}
	}
	
	/**
	 * When filter is true, the shown list is rebuilt at once from lastFilter. A null or empty
	 * lastFilter yields the source list itself.
	 */
	public void setListItems(List<TipItem> items, boolean filter)
	{
		mOriginalItems = items;

		if(filter)
		{
			mItems = mFilter.synchronousFilter(lastFilter);
		}
		else
		{
			mItems = items;
		}
	}
	
	public int getCount() 
	{
		return mItems.size();
	}
	
	public Object getItem(int position) 
	{
		return mItems.get(position);
	}
	
	public boolean areAllItemsSelectable() 
	{
		return false;
	}
	
	public long getItemId(int position) 
	{
		// Ids are positions, so an item's id changes when filtering or inserts shift it.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		TipItemView itemView; 
		// Rows are recycled, and convertView is cast to TipItemView, which holds while this
		// adapter creates every row.
		if (convertView == null) 
		{
			itemView = new TipItemView(mContext);
		} 
		else 
		{ 
			itemView = (TipItemView) convertView;
		}
		
		// The tag is set before setChecked, because setting the check state fires the row's
		// listener, which writes into the tagged item.
		itemView.setTag(mItems.get(position));
		itemView.setText(mItems.get(position).getText());
		itemView.setIcon(mItems.get(position).getIcon());
		itemView.setChecked(mItems.get(position).isChecked());
		
		return itemView;
	}	
	
	
	public Filter getFilter() 
	{
		return mFilter;
	}	
	
	
	class IconifiedFilter 
		extends Filter
	{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) 
		{
			// Stored before filtering so a later setListItems with filter true reproduces this
			// constraint.
			lastFilter = constraint != null ? constraint.toString() : null;

			FilterResults results = new FilterResults();
			// Read once: setListItems may replace the source on the UI thread meanwhile.
			List<TipItem> originalItems = mOriginalItems;
			
			if(originalItems == null) 
			{
				results.count = 0;
				results.values = null;
			} 
			else 
			{
				int count = originalItems.size();
				
				// A null or empty constraint returns the source list itself, not a copy, so after
				// publishResults mItems is the caller's list again.
				if (constraint == null || constraint.length() == 0) 
				{
					results.count = count;
					results.values = originalItems;
				} 
				else 
				{
					List<TipItem> filteredItems = new ArrayList<TipItem>(count);
					
					int actualCount = 0;
					// Both sides are lower-cased with the default locale, so for example "pho"
					// matches "Photo".
					CharSequence lowerCs = constraint.toString().toLowerCase();
					TipItem item;
					
					for(int x = 0; x < count; x++)
					{
						item = originalItems.get(x);

						if(item.getText().toLowerCase().contains(lowerCs))
						{
							filteredItems.add(item);
							actualCount++;
						}
					}
					results.count = actualCount;
					results.values = filteredItems;
				}
			}
			return results;
		}
		
		List<TipItem> synchronousFilter(CharSequence filter)
		{
			FilterResults results = performFiltering(filter);
			@SuppressWarnings("unchecked")
			List<TipItem> ll = (List<TipItem>)results.values;
			return ll;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) 
		{
			// Replaces the shown list with the filter's result and redraws through
			// notifyDataSetChanged.
			mItems = (List<TipItem>)results.values;
			notifyDataSetChanged();
		}
		
	}
	
}
