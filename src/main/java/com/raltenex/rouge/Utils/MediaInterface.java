/*
 * Contract for media handlers: temporary naming, file decoding and Uri-to-path resolution.
 */
package com.raltenex.rouge.Utils;

import android.net.Uri;

import java.io.File;

public interface MediaInterface {

    void getTempFilename();

    String decodeFile(File imageFile);

    String getPathFromUri(Uri uri);

}
