/*
 * Builds an email through chained setters and hands it to the system chooser. Fields start as the
 * "plain/text" type, empty strings and an empty attachment list; sendMail reads them once to build
 * a send intent and starts the chooser from the stored context.
 */
package com.telronor.application.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendMailUtils {
	
	protected static final String TAG = "SendMail";
	
	private String type = "plain/text";
	private String to = "";
	private String subject = "";
	private String text = "";
	private List<String> attachmentPaths = new ArrayList<String>();
	
	private Context context;
	
	public SendMailUtils(Context context) {
		this.context = context;
	}
	
	public SendMailUtils setType(String type) {
		this.type = type;
		return this;
	}
	
	public SendMailUtils setTo(String to) {
		this.to = to;
		return this;
	}
	
	public SendMailUtils setSubject(String subject) {
		this.subject = subject;
		return this;
	}
	
	public SendMailUtils setText(String text) {
		this.text = text;
		return this;
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so later changes to it show up in sendMail.
	 */
	public SendMailUtils setAttachments(List<String> attachmentPaths) {
		this.attachmentPaths = attachmentPaths;
		return this;
	}
	
	public void sendMail() {
		// Only the type is checked: a null or blank type logs the other fields and throws
		// IllegalStateException before any intent is built.
		if(type == null || type.trim().equals("")) {
			Log.d(TAG, "To: " + to + ", subject: " + subject + ", text: " + text);
			throw new IllegalStateException("Unable to send email: not all fields are filled.");
		}
		
		Intent emailIntent;
        // Any attachment, even a single one, takes the multiple-send path, with each path turned
        // into a file URI.
        if (attachmentPaths.size() > 0) {
            emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String file : attachmentPaths) {
                uris.add(Uri.fromFile(new File(file)));
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            emailIntent = new Intent(Intent.ACTION_SEND);
            if (attachmentPaths.size() == 1) {
                emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse(attachmentPaths.get(0)));
            }
        }
        emailIntent.setType(type);
        // The single recipient goes in as a one-element array.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	
	}
}
