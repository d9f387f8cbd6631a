/*
 * Caches a remote image as a file on external storage and builds thumbnails from that file.
 * Callers run download to fetch the bytes into memory, which is skipped if the file already
 * exists, and then save to write them out and free the buffer. getThumbnail and delete work only
 * on the file on disk. Every step finds that file through getLocalPath, which derives it from the
 * URL's last segment.
 */
package com.telronor.framework.loaders;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.utils.DisplayUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader
{
    static String baseDir = "";

    private String       url  = null;
    private byte[]       data = null;
    private Context context;

    public ImageLoader(String url, Context context)
    {
        this.url = url;
        this.context = context;
    }

    public String getUrl()
    {
        return this.url;
    }

    public String getLocalPath()
    {
        String path = null;
        if (this.url != null && !this.url.equals(""))
        {
            int i = this.url.lastIndexOf("/");
            String fileName = (i < 0) ? (this.url) : (this.url.substring(i));
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache/pics/";
            fileName = fileName.replace("/", "").replace("?", "").replace("&", "").replace("=","").replace(":","").replace("@","").replace("#","").replace(";","").replace("%","");
            path = baseDir + fileName;
        }
        return path;
    }

    private void writeBytesToFile(File file, byte[] data)
    {
        try
        {
            // Locking on the class object serialises writes from all ImageLoader instances, not
            // only this one.
            synchronized (this.getClass())
            {
                File f = file.getParentFile();
                if (f != null) { f.mkdirs(); }
                try
                {
                    file.createNewFile();
                }
                catch(Exception e)
                {
                    e.getMessage();
                }
                FileOutputStream fos = new FileOutputStream(file);
                try
                {
                    fos.write(data);
                    fos.flush();
                }
                finally
                {
                    fos.close();
                }
            }
        }
        catch (FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // Removes a partly written file so that download does not later treat it as already
            // cached.
            file.delete();
        }
    }

    /**
     * Returns true when there is nothing to fetch (data is already held, or there is no URL), when
     * bytes arrived, or when the file already exists. It returns false only when the download gave
     * null and no cached file exists. The context must be the MMAFApplication instance, since it
     * is cast to reach the DataLoader.
     */
    public synchronized boolean download()
    {
        boolean isOk = true;
        if (this.data == null && this.url != null && !this.url.equals(""))
        {
            File file = new File(this.getLocalPath());
            if (!file.exists())
            {
                this.data = ((MMAFApplication)context).getDataLoader().downloadBytesFromUrl(this.url);
            }
            isOk = (this.data != null || file.exists());
        }
        return isOk;
    }

    public synchronized void save()
    {
        if (data != null && this.url != null && !this.url.equals(""))
        {
            File file = new File(this.getLocalPath());
            if (!file.exists()) { writeBytesToFile(file, this.data); }
            // The buffer is cleared even when the file already existed, so a later save writes
            // nothing until download runs again.
            this.data = null;
        }
    }

    public synchronized void delete()
    {
        if (getLocalPath() != null && getLocalPath() != "")
        {
            File file = new File(getLocalPath());
            if (file.exists()) { file.delete(); }
        }
    }

    /**
     * Reads only the file on disk, so the result is null until save has written it.
     */
    public BitmapDrawable getThumbnail(int scrWidth, int scrHeight)
    {
        BitmapDrawable thumbnail = null;
        if (this.url != null && !this.url.equals(""))
        {
            File file = new File(getLocalPath());
            if (file.exists())
            {
                Log.i("Image","generating thmbnail " + file.getAbsolutePath());
                thumbnail = DisplayUtils.getThumbnail(file, scrWidth, scrHeight);
            }
        }
        return thumbnail;
    }
}
