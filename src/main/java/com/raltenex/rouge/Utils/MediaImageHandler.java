/*
 * Copies pictures into local JPEG files and returns their absolute paths. A picture comes from one
 * of three sources: a file or content Uri resolved to a filesystem path, a local file that is
 * downsampled and recompressed, or a remote link downloaded through Picasso. Each store method
 * builds a name from a prefix plus the formatted current date, writes it into the inherited
 * directory `file`, and records it in `imageName` and `destFile`, so each call overwrites what the
 * previous one left there. The profile download then copies the saved path and link into the
 * profile and saves it with DBHelper.
 */
package com.raltenex.rouge.Utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class MediaImageHandler extends MediaHandler {

    /**
     * Name prefix used by storeImage(Bitmap).
     */
    public static final String USER_IMAGE_PREFIX = "PP";
    /**
     * Name prefix used for the files that decodeFile writes.
     */
    public static final String PROFILE_IMAGE_PREFIX = "IMG";

    /**
     * Name of the file most recently written by any store method; it is shared across calls on
     * this instance.
     */
    String imageName;
    // Picasso keeps only a weak reference to its target: each one is held here until it answers.
    public static final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Returns its argument so it can go straight into into(); the target stays in the static set
     * until one of its callbacks removes it.
     */
    public static Target hold(Target target) {
        pendingTargets.add(target);
        return target;
    }

    public MediaImageHandler(Context context) {
        super(context, "Images");
    }

    @Override
    public String getPathFromUri(Uri uriPhoto) {
        //this method extracts the image path from the given uri
        if (uriPhoto == null)
            return null;
        // A file Uri already carries the path, so no query is made.
        if ("file".equals(uriPhoto.getScheme()))
            return uriPhoto.getPath();
        if ("content".equals(uriPhoto.getScheme())) {
            Cursor cursor = null;
            String column = "_display_name";
            // Both columns are requested because the column that is read depends on the Uri's
            // authority.
            String[] projection = {"_data", column};
            try {
                cursor = context.getContentResolver().
                        query(uriPhoto, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex;
                    // For gallery3d Uris the display name is returned, which is a bare name rather
                    // than a path.
                    if (uriPhoto.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex(column);
                    } else
                        columnIndex = cursor.getColumnIndex("_data");
                    // getColumnIndex gives -1 when the provider lacks the column; a null or empty
                    // value also falls through to null.
                    if (columnIndex != -1) {
                        String value = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(value))
                            return value;
                    }
                }
            } catch (IllegalArgumentException ex) {
                Log.d("ContentValues", "IllegalArgumentException");
                ex.printStackTrace();
            } catch (SecurityException ex) {
                Log.d("ContentValues", "SecurityException");
                ex.printStackTrace();
            } finally {
                // Runs on every exit, including the early return of a value.
                if (cursor != null)
                    cursor.close();
            }
            return null;
        }
        // Any other scheme, and a null scheme, yields null.
        return null;
    }



    @Override
    public String decodeFile(File imageFile) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // First pass: reads only the dimensions, allocating no pixels.
        o.inJustDecodeBounds = true;
        Bitmap b = null;
        //Find the correct scale value. It should be the power of 2.
        try {
            FileInputStream fis = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int IMAGE_MAX_SIZE = 2000;
        int scale = 1;
        // Example: a 5000-pixel side gives 2000/5000 = 0.4, log(0.4)/log(0.5) ≈ 1.32, ceil 2,
        // scale 4, so it decodes at 1250. A 3000-pixel side gives scale 2, or 1500.
        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
            scale = (int) Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE /
                    (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        }
        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The decoder keeps every scale-th pixel in each direction.
        o2.inSampleSize = scale;
        try {
            FileInputStream fis = new FileInputStream(imageFile);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing file, or one that is not an image, gives no picture.
        if (b == null) return null;
        imageName = PROFILE_IMAGE_PREFIX + "-" + dateFormatter.format(new Date()) + ".jpg";
        destFile = new File(file, imageName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            // JPEG quality 20 of 100, much lower than the 100 used by storeImage.
            b.compress(Bitmap.CompressFormat.JPEG, 20, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return destFile.getAbsolutePath();
    }

    /**
     * Left empty; no temporary name is produced here.
     */
    @Override
    public void getTempFilename() {
    }

    @Override
    public void saveFromUrl(String link, final String imagePrefix){
        Picasso.get()
                .load(link)
                .into(hold(new Target() {
                    @Override
                    public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from) {
                        pendingTargets.remove(this);
                        // The returned path is not kept.
                        storeImage(bitmap, imagePrefix);
                    }
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        pendingTargets.remove(this);
                    }
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) { }
                }));
    }

    /**
     * Downloads a profile picture and saves the local path and the link on the profile, then
     * writes the profile to the database.
     */
    public void saveFromUrl(final Profile profile, final String link){
        Picasso.get()
                .load(link)
                .into(hold(new Target() {
                    @Override
                    public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from) {
                        pendingTargets.remove(this);
                        // The file is named after profile.name; the stored path is null if writing
                        // failed.
                        profile.picture = storeImage(bitmap, profile.name);
                        profile.online_picture = link;
                        // Set to 0 together with the new picture fields before the update.
                        profile.sync = 0;
                        // A fresh helper is opened for this one update and closed right after.
                        DBHelper db = new DBHelper(context);
                        db.updateProfile(profile);
                        db.close();
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        pendingTargets.remove(this);
                        // no error drawable is set on this request, so it may be null
                        String message = errorDrawable != null ? errorDrawable.toString() : String.valueOf(e);
                        // Shows the error on the handler's context as a long toast.
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) { }
                }));
    }


    /**
     * Writes at full JPEG quality under the PP prefix. Returns the absolute path, or null if the
     * file could not be opened or written.
     */
    public String storeImage(Bitmap bitmap){
        imageName = USER_IMAGE_PREFIX + "-" + dateFormatter.format(new Date()) + ".jpg";
        destFile = new File(file, imageName);
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return destFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            Log.d("ContentValues", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("ContentValues", "Error accessing file: " + e.getMessage());
        }
        return null;
    }

    /**
     * Same as storeImage(Bitmap), except that the caller's filename is used as the prefix.
     */
    public String storeImage(Bitmap bitmap, String filename){
        imageName = filename + "-" + dateFormatter.format(new Date()) + ".jpg";
        destFile = new File(file, imageName);
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return destFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            Log.d("ContentValues", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("ContentValues", "Error accessing file: " + e.getMessage());
        }
        return null;
    }
}
