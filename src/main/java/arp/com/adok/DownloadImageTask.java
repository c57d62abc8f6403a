/*
 * Downloads one image from the first URL passed to execute, decodes it to a Bitmap on the
 * background thread and writes it to FileNm inside FilePa, picking PNG or JPEG from the URL text.
 * onPostExecute then either stores the result in the task's own bmImage field, when one was given
 * to the constructor, or opens the adokshownotification activity.
 */
package arp.com.adok;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    Context AppContext;
    String FileNm;
    String FilePa;
    Bitmap bmImage;

    public DownloadImageTask(Bitmap bmImage, String filePa, String fileNm,Context appContext) {
        this.bmImage = bmImage;
        this.FileNm = fileNm;
        this.FilePa = filePa;
        this.AppContext = appContext;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            File directory = new File(FilePa);
            if (!directory.exists()) {
                // mkdir creates only the last folder; if its parent is missing, opening the output
                // stream below throws and the inner catch logs it.
                directory.mkdir(); //directory is created;
            }
            File file = new File(directory, FileNm);

            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(file);
                // .png is tested first, so a URL holding both uses PNG; with neither, nothing is
                // written and the file is left empty. Quality 100 has no effect for PNG.
                if (urldisplay.contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                } else if (urldisplay.contains(".jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fout != null) {
                        fout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bitmap is returned even when saving failed; it is null only when download or
        // decoding failed.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (bmImage != null) {
            // The assignment replaces only this task's own reference.
            bmImage = result;
        }else{

            Intent intent = new Intent(AppContext, adokshownotification.class);
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.startActivity(intent);
        }
    }
}
