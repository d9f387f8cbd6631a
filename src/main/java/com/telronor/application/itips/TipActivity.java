/*
 * Collects photos from the camera or the gallery into a checkable list, then hands the checked
 * ones to a mailer as attachments. The tips list is shared with a TipListAdapter, so adding to it
 * and calling updateList refreshes the rows, and each row's checkbox writes back into its TipItem.
 * A camera capture first inserts a MediaStore row whose file path carries tipIndex.
 * onActivityResult then resolves the content Uri to a file, scales a 48dp thumbnail and appends
 * the tip. imageUri, tipIndex and each tip's path and checked state survive recreation through the
 * saved-instance bundle.
 */
package com.telronor.application.itips;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telronor.application.utils.SendMailUtils;
import com.telronor.framework.R;

import java.io.File;
import java.util.ArrayList;

public class TipActivity
extends ListActivity
{
	
	/**
	 * The adapter holds this same list, so its contents are the rows. Each item's info is the
	 * image file path.
	 */
	private ArrayList<TipItem> tips = new ArrayList<TipItem>();
	
	private Button btnTakePicture;	
	private Button btnOpenGallery;
	private Button btnSend;
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery pick.
	 */
	private final int TAKE_IMAGE = 1000;
	private final int TAKE_GALLERY_IMAGE = 1001;
	/**
	 * The MediaStore row that takePicture creates as the capture's output. It is kept so the later
	 * result can be resolved, even after the screen is recreated.
	 */
	private Uri imageUri;
	/**
	 * Number used in the next capture's file name. It starts at 1 and rises after each photo added
	 * from either the camera or the gallery, so a gallery pick also uses up a number.
	 */
	private int tipIndex;
	private int thumbnailWidth;
	private int thumbnailHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        tipIndex = 1;
        
        setContentView(R.layout.itiplist);
        
        TipListAdapter adapter = new TipListAdapter(this);
        // hasTextFilter tells the adapter whether to apply the last filter text at once. The tips
        // list, still empty here, is passed by reference.
        adapter.setListItems(tips, getListView().hasTextFilter());
		this.setListAdapter(adapter);        
        
        
        btnTakePicture = (Button)this.findViewById(R.id.iTipPage_button_TakePicture);
        btnOpenGallery = (Button)this.findViewById(R.id.iTipPage_button_OpenGallery);
        btnSend = (Button)this.findViewById(R.id.iTipPage_button_Send);

        // 48dp converted to pixels for the screen's density, truncated by the cast, for example 96
        // px at a density factor of 2. getThumbnail scales images toward this size.
        thumbnailWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        thumbnailHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        
        btnTakePicture.setOnClickListener(new View.OnClickListener() 
        {			
			public void onClick(View v) 
			{
				takePicture();				
			}
		});
        btnOpenGallery.setOnClickListener(new View.OnClickListener() 
        {			
			public void onClick(View v) 
			{
				choosePictureFromGallery();				
			}
		});
        btnSend.setOnClickListener(new View.OnClickListener() 
        {			
			public void onClick(View v) 
			{
				// sendAll builds and sends the mail from the current tips before finish closes the
				// screen.
				sendAll();
				TipActivity.this.finish();
			}
		});        

        if (savedInstanceState != null)
        {
        	// The system recreated the screen, for example while the camera was open: the
        	// capture's row, the next file number and the tips collected so far come back.
        	imageUri = savedInstanceState.getParcelable("imageUri");
        	tipIndex = savedInstanceState.getInt("tipIndex");
        	ArrayList<String> paths = savedInstanceState.getStringArrayList("tipPaths");
        	boolean[] checked = savedInstanceState.getBooleanArray("tipChecked");
        	// onSaveInstanceState writes checked with the same length and order as paths, so index
        	// i refers to the same tip. Thumbnails are decoded again from the files, because only
        	// paths and flags are saved.
        	for (int i = 0; i < paths.size(); i++)
        	{
        		File file = new File(paths.get(i));
        		tips.add(new TipItem("Photo", file.getAbsolutePath(), getThumbnail(file), checked[i]));
        	}
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// Saves paths and checked flags as parallel collections in list order. Drawables are not
		// saved; onCreate rebuilds them.
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
		outState.putInt("tipIndex", tipIndex);
		ArrayList<String> paths = new ArrayList<String>();
		boolean[] checked = new boolean[tips.size()];
		for (int i = 0; i < tips.size(); i++)
		{
			paths.add(tips.get(i).getInfo());
			checked[i] = tips.get(i).isChecked();
		}
		outState.putStringArrayList("tipPaths", paths);
		outState.putBooleanArray("tipChecked", checked);
	}
	
	@Override
	protected void onDestroy() 
	{		
		super.onDestroy();
	}	
	
	private void takePicture()
	{
		// The capture targets /sdcard/tmp/iTips/<tipIndex>.jpg, for example 1.jpg for the first
		// photo. The bucket id is the hashCode of the lower-cased folder path.
		File imageDirectory = new File("/sdcard/tmp");
	    String imageDirectoryStr = imageDirectory.toString().toLowerCase();
	    String imageDirectoryName = imageDirectory.getName().toLowerCase();

	    ContentValues values = new ContentValues();
	    values.put(Images.Media.TITLE, "Image");
	    values.put(Images.Media.BUCKET_ID, imageDirectoryStr.hashCode());
	    values.put(Images.Media.BUCKET_DISPLAY_NAME, imageDirectoryName);
	    values.put(Images.Media.MIME_TYPE, "image/jpeg");
	    values.put(Images.Media.DESCRIPTION, "Image capture by camera");
	    // The _data column sets the file path behind the new row, and convertImageUriToFile later
	    // reads that path back.
	    values.put("_data", "/sdcard/tmp/iTips/" + String.valueOf(tipIndex) + ".jpg");
	    
	    // insert returns the new row's content Uri. It becomes the camera's output target and is
	    // kept for onActivityResult.
	    imageUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, TAKE_IMAGE);		
	}

	private void choosePictureFromGallery()
	{
		Intent intent = new Intent();
	    intent.setType("image/*");
	    intent.setAction(Intent.ACTION_GET_CONTENT);
	    startActivityForResult(Intent.createChooser(intent, "Select Picture"), TAKE_GALLERY_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		// The two request branches are separate ifs, but only one can match because the request
		// codes differ.
		if (requestCode == TAKE_IMAGE) 
		{
			if (resultCode == RESULT_OK) 
			{
				// Uses the stored imageUri rather than data, because with EXTRA_OUTPUT the camera
				// writes to the given Uri and its result intent may carry no Uri.
				File file = convertImageUriToFile(imageUri);				
				if(file != null)				
				{
					tips.add(new TipItem("Photo", file.getAbsolutePath(), getThumbnail(file), true));
					tipIndex++;
					updateList();
				}				
			}
			else
			{
				// Any camera result other than RESULT_OK, including a cancel, only shows this
				// toast.
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			}
		}	
		// A cancelled gallery pick does nothing. A pick that resolves to no file, such as one from
		// a provider without a data column, is dropped without a message.
		if (requestCode == TAKE_GALLERY_IMAGE && resultCode == RESULT_OK)
		{
			// This local variable shadows the imageUri field, so the Uri stored for the camera is
			// left unchanged.
			Uri imageUri = data.getData();
			if(imageUri != null)				
			{
				File file = convertImageUriToFile(imageUri);				
				if(file != null)
				{
					tips.add(new TipItem("Photo", file.getAbsolutePath(), getThumbnail(file), true));
					tipIndex++;
					
					updateList();
				}
			}
		}
	}

	
	/**
	 * Returns a drawable scaled near the thumbnail size, or null if the file's size can't be read
	 * or decoding fails. A first pass reads only the bounds. The sample size is the larger of the
	 * two rounded-up ratios, raised to a power of two.
	 */
	private BitmapDrawable getThumbnail(File file)
	{
		BitmapDrawable thumbDrawable = null;
		
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inSampleSize = 16;
		bfo.inJustDecodeBounds = true;
		bfo.outWidth = 0;
		bfo.outHeight = 0;
		bfo.inSampleSize = 1;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled. They stay 0 for a
		// file that isn't a decodable image, and the check below treats that as no thumbnail.
		BitmapFactory.decodeFile(file.getAbsolutePath(), bfo);
		
		if((bfo.outWidth > 0) && (bfo.outHeight > 0))
		{
			// Ceiling division. For example, a 1000x750 image with 96 px targets gives
			// max(1095/96, 845/96) = max(11, 8) = 11.
			int ss = Math.max(
					(bfo.outWidth + thumbnailWidth - 1) / thumbnailWidth,
					(bfo.outHeight + thumbnailHeight - 1) / thumbnailHeight);
			
			ss = Math.max(ss, 1);				
			// round the sample size up to the next power of two
			if(ss > 1)
			{
				// ss - 1 & ss is zero only for powers of two. The loop clears the lowest set bit
				// until one bit remains, and the shift then doubles it: 11 becomes 10, then 8,
				// then 16.
				if((ss - 1 & ss) != 0)
				{
					for(; (ss - 1 & ss) != 0; ss &= ss - 1);
					ss <<= 1;
				}
			}
			
			// With sample size 16, the 1000x750 example decodes to about 62x46 px, which is within
			// the 96 px target.
			bfo.inSampleSize = ss;
			bfo.inJustDecodeBounds = false;
				
			Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath(), bfo);
			if(image != null)
			{
				// setBounds fixes the drawn rectangle at the thumbnail size whatever the decoded
				// bitmap's size.
				thumbDrawable = new BitmapDrawable(image);
				thumbDrawable.setGravity(Gravity.CENTER);
				thumbDrawable.setBounds(0, 0, thumbnailWidth, thumbnailHeight);
			}
		}
		
		return thumbDrawable;
	}
	
	/**
	 * Returns null when the query yields no cursor, no row or no file path, as a cloud app's
	 * provider gives.
	 */
	public File convertImageUriToFile(Uri imageUri)
	{
		Cursor cursor = null;
		File file = null;
		try 
		{     
			/*  Look up the file path of the image behind the content Uri       */
			String [] proj={MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};                
			// Not a managed query: the cursor is closed below, and the activity must not
			// requery it when it restarts.
			cursor = getContentResolver().query( imageUri,         proj,       //Which columns to return           
					null,       //WHERE clause; which rows to return (all rows)                   
					null,       //WHERE clause selection arguments (none)                
					null); //Order-by clause (none)                 
			// getColumnIndex gives -1 when the provider lacks the data column. A null cursor also
			// maps to -1, so the single check below covers both cases.
			int file_ColumnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA); 
			
			// Only the first row is read. The && order keeps moveToFirst and getString from
			// running on a missing cursor or column.
			if (file_ColumnIndex >= 0 && cursor.moveToFirst() && cursor.getString(file_ColumnIndex) != null) 
			{ 
				file = new File(cursor.getString(file_ColumnIndex));
			}
		} 
		finally 
		{
			// Closing in finally releases the cursor even when a read throws.
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		return file;
    }	
	
	
	private void updateList()
	{
		// When no filter is applied, the adapter's rows are the tips list itself, so notifying
		// redraws the list with the new item.
		TipListAdapter la = (TipListAdapter)this.getListAdapter();
		if(null != la)
		{
			la.notifyDataSetChanged();
		} 
	}
	
	/**
	 * Only tips whose checkbox is still ticked are attached, by file path. The recipient, subject
	 * and body are fixed strings.
	 */
	private void sendAll()
	{
		SendMailUtils mailer = new SendMailUtils(this);
		mailer.setTo("itips@mail.example");
		mailer.setSubject("my iTips");
		mailer.setText("Hi");
		ArrayList<String> attachmentPaths = new ArrayList<String>(); 
		for(TipItem tip : tips)
		{
			if(tip.isChecked()){
				attachmentPaths.add(tip.getInfo());
			}
		}
		mailer.setAttachments(attachmentPaths);
		mailer.sendMail();
	}
}
