/*
 * Abstract base for media kept in the app's private files directory. Each constructor creates its
 * directory under getFilesDir, either a named one or "pictures", and a formatter for the
 * yyyy_MM_dd_HHmmss pattern. It copies files by channel, copies the content behind a Uri into a
 * temporary cache file, and downloads a URL into pictures/profile_picture.png.
 */
package com.raltenex.rouge.Utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Locale;

abstract class MediaHandler implements MediaInterface{
    protected File file;
    private Uri imageCaptureUri;
    Context context;
    public static final String IMAGE_DIRECTORY = "Images";
    public static final String DATE_FORMAT = "yyyy_MM_dd_HHmmss";
    protected SimpleDateFormat dateFormatter;
    protected File sourceFile;
    protected File destFile;
    protected static final String SCHEME_FILE = "file";
    protected static final String SCHEME_CONTENT = "content";
    /**
     * The name is appended after a slash, so "Images" gives <filesDir>/Images. A failed mkdirs is
     * not reported.
     */
    public MediaHandler (Context context, String directory_name) {
        this.context = context;
        file = new File(context.getFilesDir()+"/"+directory_name);
        if (!file.exists())
            file.mkdirs();
        // A fixed locale keeps the format from following the device's locale settings.
        dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.FRANCE);
    }
    public MediaHandler (Context context) {
        this.context = context;
        file = new File(context.getFilesDir()+"/pictures/");
        if (!file.exists())
            file.mkdirs();
        dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.FRANCE);
    }
    @Override
    public String decodeFile(File f) {
        return null;
    }
    @Override
    public String getPathFromUri(Uri contentUri) {
        return null;
    }
    public void copyFile(File sourceFile, File destFile) throws IOException {
        // A missing source returns without copying and without an error.
        if (!sourceFile.exists()) {
            return;
        }
        FileChannel source;
        FileChannel destination;

        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destFile).getChannel();
        if (destination != null && source != null) {
            // Opening the FileOutputStream has already truncated destFile, and transferFrom writes
            // source.size() bytes starting at position 0.
            destination.transferFrom(source, 0, source.size());
        }
        if (source != null) {
            source.close();
        }
        if (destination != null) {
            destination.close();
        }
    }
    /**
     * Returns the path of the temporary copy, or null when the uri is null or any IOException
     * occurs.
     */
    public String getPathFromGooglePhotosUri(Uri uriPhoto) {
        if (uriPhoto == null)
            return null;
        // copies the content behind the uri into a temporary cache file
        FileOutputStream output = null;
        FileInputStream input = null;
        ParcelFileDescriptor descriptor = null;
        try{
            // The descriptor is opened read-only with mode "r".
            descriptor = context.getContentResolver().openFileDescriptor(uriPhoto, "r");
            FileDescriptor fd = descriptor.getFileDescriptor();
            input = new FileInputStream(fd);
            String tempFilename = getTempFilename(context);
            output = new FileOutputStream(tempFilename);
            int read;
            byte[] bytes = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((read = input.read(bytes)) != -1) {
                output.write(bytes, 0, read);
            }
            return tempFilename;
        } catch (IOException ignored){
        } finally {
            // The finally block closes all three even after a failure, and closeSilently tolerates
            // the ones still null.
            closeSilently(input);
            closeSilently(output);
            closeSilently(descriptor);
        }
        return null;
    }
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            // Any Throwable from close is swallowed, so cleanup never throws.
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }
    protected static String getTempFilename(Context context) throws IOException {
        File outputDir = context.getCacheDir();
        // createTempFile picks a unique name with prefix "image" and suffix "tmp" (no dot) in the
        // cache directory.
        File outputFile = File.createTempFile("image", "tmp", outputDir);
        return outputFile.getAbsolutePath();
    }
    public String getMediaPath () {
        // destFile must have been set before this call, since it is dereferenced here.
        return destFile.getPath();
    }
    public void saveFromUrl(String url) throws IOException {
        InputStream is = new URL(url).openStream();
        try {
            // Always writes to pictures/profile_picture.png, whatever directory the constructor
            // used, and overwrites it on each call.
            File file = new File(context.getFilesDir()+"/pictures/");
            String profile_picture_path = file + "/profile_picture.png";
            OutputStream os = new FileOutputStream(profile_picture_path);
            try {
                byte[] b = new byte[1024];
                int length;
                // Reads up to 1024 bytes at a time and stops when read returns -1.
                while ((length = is.read(b, 0, 1024)) >= 0) {
                    os.write(b, 0, length);
                }
            } finally {
                // The nested finally blocks close the output first and the input last, and the
                // input is closed even if the output file can't be opened.
                os.close();
            }
        } finally {
            is.close();
        }
    }
    public void saveFromUrl(String url, String destination) {
    }
}
