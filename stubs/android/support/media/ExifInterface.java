// Stand-in for the old support library's ExifInterface (com.android.support:exifinterface), which
// Picasso 2.71828 reads a file's orientation with and which no registry serves. It hands on to the
// platform's android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
