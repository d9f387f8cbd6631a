/*
 * A list row that inflates itiplistitem into itself and shows an icon, a title and a checkbox. The
 * adapter stores the row's TipItem as the checkbox's tag, and one change listener copies each
 * toggle back into that item. The checked state therefore lives in the model and survives row
 * recycling.
 */
package com.telronor.application.itips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.framework.R;

public class TipItemView
extends LinearLayout
{

	private ImageView mIcon;
    private TextView mText;   
    private CheckBox mCheckBox;
	
    /**
     * Reads the tag when the event fires, so a recycled row writes to whichever TipItem it shows
     * at that moment. A tag of any other type is ignored.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if(buttonView.getTag() instanceof TipItem)
			{
				TipItem tipitem = (TipItem)buttonView.getTag();
				tipitem.setChecked(isChecked);
			}
		}
	};
	
	
		
	public TipItemView(Context context)
	{
		super(context);
        
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.itiplistitem, this, true);

        mIcon = (ImageView) findViewById(R.id.image);
        mText = (TextView) findViewById(R.id.title);
        mCheckBox = (CheckBox) findViewById(R.id.itip_item_checkbox);
        // The listener is set before any tag exists, so a change fired then finds no TipItem and
        // does nothing.
        mCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

	public void setText(String words)
	{
		mText.setText(words);
	}
	
	public void setIcon(Drawable bullet)
	{
		mIcon.setImageDrawable(bullet);
	}
	
	public void setChecked(boolean checked)
	{
		mCheckBox.setChecked(checked);
	}
	
	/**
	 * Overloads View.setTag(Object) but tags only the checkbox, not the row. On a recycled row it
	 * must run before setChecked, which fires the listener, or the previous item would receive the
	 * new item's state.
	 */
	public void setTag(TipItem tipitem)
	{
		mCheckBox.setTag(tipitem);
	}
	
}
