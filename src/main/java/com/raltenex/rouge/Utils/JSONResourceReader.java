/*
 * The constructor reads a raw resource fully into memory and decodes it once; getJsonString then
 * returns that text, or the empty string if reading failed.
 */
package com.raltenex.rouge.Utils;

import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a raw resource's JSON text.
 */
public class JSONResourceReader {
    private String jsonString = "";

    public JSONResourceReader(Resources resources, int id) {
        try (InputStream inputStream = resources.openRawResource(id)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // Reads at most 4096 bytes at a time until read returns -1; for example, a 10,000-byte
            // file can come as 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            // Decoding only after all bytes are joined keeps a multi-byte UTF-8 character that is
            // split across two buffers intact.
            jsonString = new String(text.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("JSONResourceReader", "raw resource not read", e);
        }
    }

    public String getJsonString() {
        return jsonString;
    }
}
