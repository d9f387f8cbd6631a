/*
 * Builds a header bar by inflating a layout into this LinearLayout, painting a tinted vertical
 * gradient behind its inner RelativeLayout, and routing clicks on the search button, feedback
 * button and logo to one listener. Search and logo clicks only log; a feedback click composes a
 * mail through SendMailUtils.
 */
package com.telronor.application.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telronor.application.utils.SendMailUtils;
import com.telronor.framework.R;

public class HeaderView extends LinearLayout  implements View.OnClickListener{
	private static final String TAG = "Header";
	private Button search;
	private Button feedback;
	private ImageView logo;
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE); 
		if(inflater != null) {
			// Passing this as the root attaches the inflated views to this layout and returns this
			// layout itself, which is why the later findViewById calls on this find the buttons.
			LinearLayout header = (LinearLayout) inflater.inflate(R.layout.header_custom_view, this);
			RelativeLayout r = (RelativeLayout)header.findViewById(R.id.relativeLayout1);
			int color = context.getResources().getColor(R.color.pl_Colors_tintColor);
			int[] colors = new int [3];
			colors[0] = Color.WHITE;
			colors[1] = Color.WHITE;
			colors[2] = color;
			// With three evenly spaced stops the top half stays white and the bottom half blends
			// into the tint.
			GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
			g.setGradientRadius(270);
			g.setDither(true);
			// MULTIPLY with the tint turns white into the tint and the tint into a darker shade of
			// itself, so the drawn gradient runs from the tint to a deeper tint.
			g.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			r.setBackgroundDrawable(g);
		} else {
			Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!No inflater!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		search = (Button) findViewById(R.id.buttonTitleSearch);
		feedback = (Button) findViewById(R.id.buttnTitleFeedback);
		logo = (ImageView)findViewById(R.id.berlingske_logo);
		search.setOnClickListener(this);
		feedback.setOnClickListener(this);
		logo.setOnClickListener(this);
		invalidate();
	}
	@Override
	public void onClick(View v) {
		if(v == search) {
			Log.d(TAG, "Search initiated.");			
		} else if (v == logo){
			Log.d(TAG, "Logo pressed.");
		} else if (v == feedback){
			Log.d(TAG, "Feedback.");
			SendMailUtils mailer = new SendMailUtils(getContext());
			mailer.setTo("test@test.te");
			mailer.setSubject("Feedback");
			mailer.sendMail();
		}
	}
	
}
