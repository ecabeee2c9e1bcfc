/*
 * Stand-in for Cloud Storage's reference: a path under the storage folder. putFile() copies the
 * file there; getDownloadUrl() gives the stored file's Uri, or fails when nothing is stored.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        // Copies on the calling thread, where the real upload runs in the background.
        file.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(uri.getPath());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(file.getName())));
    }

    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + file));
        }
        // A file: Uri of the local copy, not Cloud Storage's https URL.
        return Tasks.forResult(Uri.fromFile(file));
    }
}
