/*
 * Static file helpers: a MIME type lookup by URL extension, an uppercase hex MD5 of a file's
 * bytes, and a delete of a directory's direct children. Failures do not throw: hashing logs the
 * exception and returns an empty string, and deletion ignores errors.
 */
package com.braritec.sharedprefseditor.utils;

import android.webkit.MimeTypeMap;

import com.braritec.sharedprefseditor.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {

    static public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        // An unknown or missing extension gives "?/?" rather than null.
        if (type == null) type = "?/?";
        return type;
    }

    static public String getMd5Hash(String filePath) {
        String computedHash = "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // The file is read in 2048-byte chunks, so it is never held in memory whole.
            FileInputStream fileInputStream = new FileInputStream(filePath);

            messageDigest.reset();

            int c;
            byte[] buffer = new byte[2048];
            while ((c = fileInputStream.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, c);
            }

            fileInputStream.close();

            byte[] digestBytes = messageDigest.digest();

            BigInteger bi = new BigInteger(1, digestBytes);
            // Pads to two hex digits per digest byte. For example, 16 MD5 bytes give the format
            // %032X, which keeps leading zeros that BigInteger would drop.
            computedHash = String.format("%0" + (digestBytes.length << 1) + "X", bi);

        } catch (Exception e) {
            new Logger().setThrowable(e)
                    .log();
        }

        return computedHash;
    }

    static public void deleteContents(File dir) {
        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    // Only direct children are removed, and a delete that fails leaves its entry
                    // in place. A null list from dir.list() ends in the ignored exception.
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception ignore) {
        }
    }

}
