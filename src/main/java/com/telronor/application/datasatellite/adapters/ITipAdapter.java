/*
 * Builds the rows of a screen for sending tips and gathers the photos and videos the user
 * attaches. selectObjects lays out, in a fixed order, a title, a welcome row, camera and gallery
 * captions, four launch buttons, each followed by the tips it produced, and a closing continue
 * button. The buttons start camera or gallery activities through the host SchemaActivity, which
 * must pass results to onActivityResult; that resolves the returned URI to a file, wraps it in a
 * TipObject and redraws. The cleanTips flag decides whether a resume wipes the tips, and sendTips
 * mails them all.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telronor.application.datasatellite.staticobjects.LabelObject;
import com.telronor.application.datasatellite.staticobjects.SimpleStaticObject;
import com.telronor.application.datasatellite.staticobjects.TipButtonObject;
import com.telronor.application.datasatellite.staticobjects.TipContinueButtonObject;
import com.telronor.application.datasatellite.staticobjects.TipObject;
import com.telronor.application.datasatellite.staticobjects.TipWelcomeObject;
import com.telronor.application.utils.SendMailUtils;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.framework.utils.DisplayUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ITipAdapter extends NewsArrayListAdapter {

	/**
	 * Captions given to each TipObject to mark it as a photo or a video.
	 */
	private static final String	CAPTION_PHOTO	= "photo";
	private static final String	CAPTION_VIDEO	= "video";

	private SchemaActivity		context			= null;
	/**
	 * Set false by every launch, by sendTips and by onActivityResult; onResumeToActivity clears
	 * all tips only when it finds this true, then sets it true again.
	 */
	private boolean				cleanTips		= false;

	/**
	 * Request codes that let onActivityResult tell the four launch kinds apart, so they must stay
	 * distinct.
	 */
	private final int			TAKE_IMAGE			= 1000;
	private final int			TAKE_GALLERY_IMAGE	= 1001;
	private final int			TAKE_VIDEO			= 1002;
	private final int			TAKE_GALLERY_VIDEO	= 1003;
	/**
	 * Hold the MediaStore row inserted before a camera launch until its result arrives, so the
	 * handler can resolve the file from it or delete it on cancel.
	 */
	private Uri					imageUri;
	private Uri					videoUri;
	private int					tipIndex	= 0;


	/**
	 * Static rows are built on the first selectObjects call and reused afterwards, so each view
	 * and click listener is created once.
	 */
	private LabelObject			label			= null;
	private TipWelcomeObject	welcome			= null;
	private SimpleStaticObject	caption1		= null;
	private SimpleStaticObject	caption2		= null;
	private TipButtonObject		buttonPhoto		= null;
	private TipButtonObject		buttonChoosePhoto	= null;
	private TipButtonObject		buttonVideo		= null;
	private TipButtonObject		buttonChooseVideo	= null;
	/**
	 * One list per source; each OnItemDeleteListener keeps a reference to one of these lists, so
	 * they are cleared in place and never replaced.
	 */
	private List<TipObject>		tipsTakenPhoto	= null;
	private List<TipObject>		tipsTakenVideo	= null;
	private List<TipObject>		tipsGalleryPhoto	= null;
	private List<TipObject>		tipsGalleryVideo	= null;
	private TipContinueButtonObject	button_continue	= null;
	

	public ITipAdapter(Activity activity, SchemaActivity context) {
		super(activity);
		this.context = context;
		tipsTakenPhoto = new ArrayList<TipObject>();
		tipsTakenVideo = new ArrayList<TipObject>();
		tipsGalleryPhoto = new ArrayList<TipObject>();
		tipsGalleryVideo = new ArrayList<TipObject>();
		initObjectComunication();
	}

	@Override
	protected void selectObjects(ArrayList<Displayable> objects) {

		// The whole row list is rebuilt on each call; only the tip lists change between calls, so
		// the order of the fixed rows never moves.
		objects.clear();
		
		if(label == null)
			label = new LabelObject(application, application.getDataSatellite().getResource("str_send_an_itip")); 
		objects.add(label);
		

		if(welcome == null)
			welcome = new TipWelcomeObject(application); 
		objects.add(welcome);
		
		
		if(caption1 == null) {
			TextView tv_caption1 = new TextView(application);
			tv_caption1.setText(application.getDataSatellite().getResource("str_by_camera"));
			tv_caption1.setBackgroundColor(Color.BLACK);
			tv_caption1.setTextColor(0xFF9E9E9E);
			tv_caption1.setPadding(36, 2, 36, 0);
			tv_caption1.setTextSize(21);
			tv_caption1.setTypeface(null, Typeface.BOLD);
			tv_caption1.setBackgroundColor(Color.BLACK);
			caption1 = new SimpleStaticObject(application, tv_caption1);
		}
		objects.add(caption1);
		
		
		if(buttonPhoto == null) {
			buttonPhoto = new TipButtonObject(application, application.getDataSatellite().getResource("str_take_photo"), new View.OnClickListener(){
				public void onClick(View view) {
					// Marks the coming return from the camera so the resume that follows keeps the
					// gathered tips; the other three buttons do the same.
					cleanTips = false;				
					takePicture();
				}			
			});			
		}	
		objects.add(buttonPhoto);
		
		
		// Tips are listed directly under the button that produced them; the three tip loops below
		// follow the same pattern.
		if(tipsTakenPhoto != null) {
			for(Displayable tip: tipsTakenPhoto) {
				objects.add(tip);
			}
		}
		
		
		if(buttonVideo == null) {
			buttonVideo = new TipButtonObject(application, application.getDataSatellite().getResource("str_take_video"), new View.OnClickListener() {
				public void onClick(View view) {
					cleanTips = false;				
					takeVideo();
				}
			});
		}
		objects.add(buttonVideo);
		
		
		if(tipsTakenVideo != null) {
			for(Displayable tip: tipsTakenVideo) {
				objects.add(tip);
			}
		}
		
		
		
		if(caption2 == null) {
			TextView tv_caption2 = new TextView(application);
			tv_caption2.setText(application.getDataSatellite().getResource("str_by_gallery"));
			tv_caption2.setBackgroundColor(Color.BLACK);
			tv_caption2.setTextColor(0xFF9E9E9E);
			tv_caption2.setPadding(36, 2, 36, 0);
			tv_caption2.setTextSize(21);
			tv_caption2.setTypeface(null, Typeface.BOLD);
			caption2 = new SimpleStaticObject(application, tv_caption2);
		}
		objects.add(caption2);
		
		
		if(buttonChoosePhoto == null) {
			buttonChoosePhoto = new TipButtonObject(application, application.getDataSatellite().getResource("str_take_gallery_photo"), new View.OnClickListener() {
				public void onClick(View v) {
					cleanTips = false;				
					choosePictureFromGallery();
				}
			}); 
		}
		objects.add(buttonChoosePhoto);
		
		
		if(tipsGalleryPhoto != null) {
			for(Displayable tip: tipsGalleryPhoto) {
				objects.add(tip);
			}
		}
		
		
		if(buttonChooseVideo == null) {
			buttonChooseVideo = new TipButtonObject(application, application.getDataSatellite().getResource("str_take_gallery_video"), new View.OnClickListener() {
				public void onClick(View v) {
					cleanTips = false;		
					chooseVideoFromGallery();
				}
			});			
		}
		objects.add(buttonChooseVideo);
		
		
		if(tipsGalleryVideo != null) {
			for(Displayable tip: tipsGalleryVideo) {
				objects.add(tip);
			}
		}			
		
		
		// Added last, so it always sits below every tip.
		if(button_continue == null) {
			button_continue = new TipContinueButtonObject(application, new View.OnClickListener() {
				public void onClick(View view) {
					sendTips();
				}
			});
		}
		objects.add(button_continue);
		
		
	}
	
	@Override
	protected View getDisplayableView(int position, Displayable displayable, View convertView) {
		// A null displayable yields a null view.
		View view = null;
		if(displayable != null)
			view = displayable.getView(activity, this, convertView, 0);
		return view;
	}
	
	/**
	 * Inserts a MediaStore row whose DATA column names the target file, then passes that row's URI
	 * as EXTRA_OUTPUT. The camera writes there, and the same URI later resolves the file. The
	 * stamp is 15 characters, ddMMyyyy, underscore, HHmmss, which gives names like
	 * iTip_<stamp>.jpg under /sdcard/tmp/iTips.
	 */
	private void takePicture() {
		Date dateNow = new Date();									
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");		
		String dateString = dateFormat.format(dateNow);		
		
		// The lower-cased folder path's hash and the folder name fill the bucket columns of the
		// new row.
		File imagesFolder = new File("/sdcard/tmp");
		String imagesFolderString = imagesFolder.toString().toLowerCase();
		String imageFolderNameString = imagesFolder.getName().toLowerCase();	
		
		ContentValues values = new ContentValues();  
		values.put(MediaStore.Images.Media.TITLE, "iTip_" + dateString);  
		values.put(MediaStore.Images.ImageColumns.BUCKET_ID, imagesFolderString.hashCode());  
		values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, imageFolderNameString);  
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");  
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");  
		values.put(MediaStore.Images.Media.DATA, "/sdcard/tmp/iTips/iTip_" + dateString + ".jpg");  
		imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		context.startActivityForResult(intent, TAKE_IMAGE);
	}
	
	private void choosePictureFromGallery() {
		Intent intent = new Intent();
	 	intent.setType("image/*");
	 	intent.setAction(Intent.ACTION_GET_CONTENT);
	 	// The picked item's URI comes back in data.getData() under TAKE_GALLERY_IMAGE.
	 	context.startActivityForResult(Intent.createChooser(intent, "Select Picture"), TAKE_GALLERY_IMAGE);
 	}
	
	/**
	 * Same steps as takePicture for video: same stamp and folder, a .3gp path, and a row of the
	 * video table whose URI is kept in videoUri for the TAKE_VIDEO result.
	 */
	private void takeVideo() {
		Date dateNow = new Date();									
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");		
		String dateString = dateFormat.format(dateNow);		
		
		File videosFolder = new File("/sdcard/tmp");
		String videosFolderString = videosFolder.toString().toLowerCase();
		String videoFolderNameString = videosFolder.getName().toLowerCase();	
		
		ContentValues values = new ContentValues();  
		values.put(MediaStore.Images.Media.TITLE, "iTip_" + dateString);  
		values.put(MediaStore.Images.ImageColumns.BUCKET_ID, videosFolderString.hashCode());  
		values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, videoFolderNameString);  
		values.put(MediaStore.Images.Media.MIME_TYPE, "video/3gp");  
		values.put(MediaStore.Images.Media.DESCRIPTION, "Video capture by camera");  
		values.put(MediaStore.Images.Media.DATA, "/sdcard/tmp/iTips/iTip_" + dateString + ".3gp");  
		videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);  
		
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
		context.startActivityForResult(intent, TAKE_VIDEO);
	}
	
	private void chooseVideoFromGallery() {
		Intent intent = new Intent();
	 	intent.setType("video/*");
	 	intent.setAction(Intent.ACTION_GET_CONTENT);
	 	context.startActivityForResult(Intent.createChooser(intent, "Select Video"), TAKE_GALLERY_VIDEO);
	}
	
	private void addTips(List<String> toList, List<TipObject> fromList) {
		// Appends each tip's content path, keeping the list's order; an empty list adds nothing.
		for(TipObject item : fromList) {
			toList.add(item.getContentPath());
		}
	}
	
	private void sendTips() {
		// Keeps the tips when the user comes back from the mail app.
		cleanTips = false;			
		SendMailUtils mailer = new SendMailUtils(context);			
		String email = application.getDataSatellite().getResource("pl__iReport_iReport email");
		String appname = context.getMMAFApplication().getDataSatellite().getResource("pl_CFBundleDisplayName"); 
		// An empty display name falls back to the pl_realAppName resource for the subject.
		if(appname.equals("")) {
			appname = context.getMMAFApplication().getDataSatellite().getResource("pl_realAppName");
		}
		mailer.setTo(email);
		mailer.setSubject(context.getMMAFApplication().getDataSatellite().getResource("str_itip") + " " + appname);
		mailer.setText("");			
		// Attachments go in the order taken photos, taken videos, gallery photos, gallery videos.
		ArrayList<String> attachments = new ArrayList<String>();
		addTips(attachments, tipsTakenPhoto);
		addTips(attachments, tipsTakenVideo);
		addTips(attachments, tipsGalleryPhoto);
		addTips(attachments, tipsGalleryVideo);
		mailer.setAttachments(attachments);			
		mailer.sendMail();	
	}
	
	/**
	 * Call on each resume of the host. It clears all four lists unless some action set cleanTips
	 * false since the last resume, then rearms the flag and redraws. As Android delivers an
	 * activity result just before onResume, a return from a launch here keeps the tips, while a
	 * later plain return wipes them.
	 */
	public void onResumeToActivity() {
		if(cleanTips) {
			tipsTakenPhoto.clear();
			tipsTakenVideo.clear();
			tipsGalleryPhoto.clear();
			tipsGalleryVideo.clear();
		}
		cleanTips = true;
		
		updateSelection();

	}
	
	/**
	 * Data-object updates need no action on this screen.
	 */
	public void onObjectReady(DataObject object) { }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result, even a cancel, keeps the tips on the resume that follows.
		cleanTips = false;

		if(requestCode == TAKE_IMAGE) {
			if(resultCode == Activity.RESULT_OK) {

				// Resolves the file through the row takePicture inserted; when no file path comes
				// back, nothing is added and no message is shown.
				File image = convertImageUriToFile(imageUri);

				if(image != null) {

					// Thumbnail drawn from the file at 100 by 100.
					BitmapDrawable thumb = DisplayUtils.getThumbnail(image, 100, 100);

					TipObject item = new TipObject(application, image.getAbsolutePath(), thumb, CAPTION_PHOTO);

					// The listener holds this tip and its own list, so a click removes it from
					// that list only.
					OnItemDeleteListener listener = new OnItemDeleteListener();
					listener.adapter = this;
					listener.item = item;
					listener.list = tipsTakenPhoto;

					item.setOnClickListener(listener);

					tipsTakenPhoto.add(item);

					tipIndex++;

					// Rebuilds the rows through selectObjects so the new tip appears under its
					// button.
					updateSelection();

				}

			} else {
				// No photo was taken, so the row takePicture inserted is removed.
				if(imageUri != null) context.getContentResolver().delete(imageUri, null, null);
				Toast.makeText(context, "Picture was not taken", Toast.LENGTH_SHORT).show();
			}
		}

		// Gallery picks are handled only on RESULT_OK; a cancel leaves the lists as they were and
		// shows nothing.
		if (requestCode == TAKE_GALLERY_IMAGE && resultCode == Activity.RESULT_OK) {
			// A provider that has no DATA file path for this URI makes convertImageUriToFile
			// return null, and the pick is dropped.
			Uri selectedImage = data.getData();
			if(selectedImage != null) {
				File image = convertImageUriToFile(selectedImage);		

				if(image != null) {

					BitmapDrawable thumb = DisplayUtils.getThumbnail(image, 100, 100);

					TipObject item = new TipObject(application, image.getAbsolutePath(), thumb, CAPTION_PHOTO);

					OnItemDeleteListener listener = new OnItemDeleteListener();
					listener.adapter = this;
					listener.item = item;
					listener.list = tipsGalleryPhoto;

					item.setOnClickListener(listener);

					tipsGalleryPhoto.add(item);

					tipIndex++;

					updateSelection();
					
					tipIndex++;
				}
			} 
		}

		if(requestCode == TAKE_VIDEO) {
			if(resultCode == Activity.RESULT_OK) {

				File video = convertVideoUriToFile(videoUri);	

				if(video != null) {

					// The video thumbnail comes from the MediaStore row's id, not from the file
					// itself.
					BitmapDrawable thumb = getVideoThumb(videoUri);

					TipObject item = new TipObject(application, video.getAbsolutePath(), thumb, CAPTION_VIDEO);

					OnItemDeleteListener listener = new OnItemDeleteListener();
					listener.adapter = this;
					listener.item = item;
					listener.list = tipsTakenVideo;

					item.setOnClickListener(listener);

					tipsTakenVideo.add(item);

					tipIndex++;

					updateSelection();

				}

			} else {

				// Cancelled or failed capture: the row takeVideo inserted is removed before the
				// message.
				if(videoUri != null) context.getContentResolver().delete(videoUri, null, null);
				Toast.makeText(context, "Video was not taken", Toast.LENGTH_SHORT).show();

			}
		}
		
		if (requestCode == TAKE_GALLERY_VIDEO && resultCode == Activity.RESULT_OK) {
			Uri selectedVideo = data.getData();	
			if(selectedVideo != null) {
				File video = convertVideoUriToFile(selectedVideo);	


				if(video != null) {					

					BitmapDrawable thumb = getVideoThumb(selectedVideo);

					TipObject item = new TipObject(application, video.getAbsolutePath(), thumb, CAPTION_VIDEO);

					OnItemDeleteListener listener = new OnItemDeleteListener();
					listener.adapter = this;
					listener.item = item;
					listener.list = tipsGalleryVideo;

					item.setOnClickListener(listener);

					tipsGalleryVideo.add(item);

					tipIndex++;

					updateSelection();
					
					tipIndex++;

				}
			} 
		}

	}
	
	
	/**
	 * Returns the file path stored in the DATA column for the URI, or null when the query yields no
	 * cursor, no row or no file path, as a cloud app's provider gives. The cursor is closed in
	 * every case.
	 */
	public File convertImageUriToFile (Uri imageUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION	};
			cursor = context.getContentResolver().query(imageUri, proj,	null, null, null);
			int file_ColumnIndex		= cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if(file_ColumnIndex >= 0 && cursor.moveToFirst() && cursor.getString(file_ColumnIndex) != null) return new File(cursor.getString(file_ColumnIndex));
			else return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Same lookup as convertImageUriToFile, against the video DATA column: null for no cursor, no
	 * row or no path, with the cursor closed in every case.
	 */
	public File convertVideoUriToFile (Uri videoUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID	};
			cursor = context.getContentResolver().query(videoUri, proj,	null, null, null);
			int file_ColumnIndex		= cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Video.Media.DATA);
			if(file_ColumnIndex >= 0 && cursor.moveToFirst() && cursor.getString(file_ColumnIndex) != null) return new File(cursor.getString(file_ColumnIndex));
			else return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public BitmapDrawable getVideoThumb (Uri videoUri) {
		Cursor cursor = null;
		try {

			String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID	};
			cursor = context.getContentResolver().query(videoUri, proj,	null, null, null);
			// Throws IllegalArgumentException when the query result has no _ID column.
			int id_ci		= cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			// An empty result gives a null thumbnail.
			if(cursor.moveToFirst()) {
				int videoId = cursor.getInt(id_ci);
				ContentResolver crThumb 			= activity.getContentResolver();
				BitmapFactory.Options     options 	= new BitmapFactory.Options();
				// A sample size of 1 decodes without downscaling; MICRO_KIND asks for the smallest
				// stored thumbnail kind.
				options.inSampleSize = 1;
				Bitmap currThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
				return new BitmapDrawable(currThumb);
			} else return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Removes the clicked tip from its list and refreshes the displayed selection
	private static class OnItemDeleteListener implements View.OnClickListener {
		public ITipAdapter adapter;
		public List<TipObject> list;
		public TipObject item;

		public void onClick(View view) {
			Log.e("iTips", " try remove item...");

			// List.remove drops the first element equal to item; a second click finds nothing to
			// remove but still redraws.
			if(list.remove(item)) {
				Log.e("iTips", "item removed!!!!!!!!!!!!!!!!!!!");
			}

			adapter.updateSelection();
			// The host's current schema must be a ListViewSchema, or this cast throws.
			ListViewSchema listViewSchema = (ListViewSchema) adapter.context.getCurrentSchema();
			listViewSchema.getListView().bringToFront();
		}
	}
}
