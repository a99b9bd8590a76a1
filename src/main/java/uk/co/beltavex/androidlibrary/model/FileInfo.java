/*
 * Describes one file, local or remote, through public descriptor fields that can be filled from a
 * path, from a DataMap or JSON, or written back out. setFromSource and applyLocalFile both run
 * applyPath first, which fills name, path, type, date, size and ownership for an existing local
 * file or a remote URL, and then readDimensions, which reads image bounds without decoding pixels.
 * saveBytes and create write bytes to disk and then describe the written file through
 * setFromSource. toMap and fromMap use the same keys, so a toJson string passed to fromJson reads
 * back the same attributes.
 */
package uk.co.beltavex.androidlibrary.model;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

/**
 * A model associating file descriptors (name, paths, type, size, resolution) with data.
 *
 * @name File identification model
 */
public final class FileInfo {

    public String remoteUrl = "";


    public String remoteThumbUrl = "";


    public String localPath = "";


    public String fileName = "";


    public String mimeType = "";


    /**
     * Size in kibibytes, rounded down by applyPath; for example, a 2,500-byte file gives 2.
     */
    public int size = 0;


    /**
     * Width and height stay 0 until readDimensions reads a local image.
     */
    public int width = 0;


    public int height = 0;


    public String resolution = "";


    /**
     * For a local file this is its last-modified time in milliseconds since the epoch, as a
     * decimal string.
     */
    public String date = "";


    public String driveId = "";


    /**
     * applyPath sets this to "yes" for an existing local file and to "no" for an http URL.
     */
    public String localOwnership = "";


    public final String toJson() {
        return this.toMap().toJsonObject();
    }

    /**
     * Encode this instance as a DataMap of filename and path.
     *
     * @return DataMap A map of attributes.
     */
    public final DataMap toMap() {
        DataMap m = new DataMap();
        m.put("filename", this.fileName);
        m.put("path_remote", this.remoteUrl);
        m.put("path_remote_thumbnail", this.remoteThumbUrl);
        m.put("path_local", this.localPath);
        m.put("driveID", this.driveId);
        m.put("mimeType", this.mimeType);
        m.putInt("size", this.size);
        m.putInt("resX", this.width);
        m.putInt("resY", this.height);
        m.put("res", this.resolution);
        m.put("date", this.date);
        m.put("localOwnership", this.localOwnership);
        return m;
    }

    /**
     * Populate this instance of FileInfo with data stored in a JSON string of the format produced by toJson.
     *
     * @param str A JSON string.
     */
    public final void fromJson(String str) {
        DataMap m = new DataMap();
        m.parseJson(str);
        this.fromMap(m);
    }

    /**
     * Populate this instance of FileInfo with data stored in a DataMap.
     *
     * @param m A map.
     */
    public final void fromMap(DataMap m) {
        this.fileName = m.getString("filename");
        this.remoteUrl = m.getString("path_remote");
        this.remoteThumbUrl = m.getString("path_remote_thumbnail");
        this.localPath = m.getString("path_local");
        this.driveId = m.getString("driveID");
        this.mimeType = m.getString("mimeType");
        this.size = m.getInt("size");
        this.width = m.getInt("resX");
        this.height = m.getInt("resY");
        this.resolution = m.getString("res");
        this.date = m.getString("date");
        this.localOwnership = m.getString("localOwnership");
    }

    public final boolean setFromSource(String str) {
        applyPath(str);
        // The check uses mimeType as applyPath left it, so for a remote URL dimensions are read
        // only if an earlier call already set an image type.
        if (this.mimeType.toLowerCase().startsWith("image")) {
            readDimensions(str);
        }
        return true;
    }

    private void applyPath(String str) {
        // Strings starting with "file:" or "/" are treated as local, and strings starting with
        // "http" in any case as remote; any other string changes no field.
        if (str.startsWith("file:") || str.startsWith("/")) {
            File f = new File(str);
            // a file: URI names its file by its path
            if (!f.exists() && Uri.parse(str).getPath() != null) {
                f = new File(Uri.parse(str).getPath());
            }
            // If neither the raw string nor its URI path names an existing file, no field changes.
            // localPath keeps the raw string even when the file was found through its URI path.
            if (f.exists()) {
                this.fileName = f.getName();
                this.localPath = str;
                this.mimeType = guessMimeType(str);
                this.date = Long.toString(f.lastModified());
                this.size = (int) (f.length() / 1024);
                this.localOwnership = "yes";
            }
        } else if (str.toLowerCase().startsWith("http")) {
            // The name is a placeholder until something else replaces it.
            this.fileName = "Loading";
            this.remoteUrl = str;
            this.localOwnership = "no";
        }
    }

    public final boolean applyLocalFile(String str) {
        applyPath(str);
        // Unlike setFromSource, this reads dimensions whatever the type is.
        readDimensions(str);
        return true;
    }

    private void readDimensions(String str) {
        if (str.startsWith("file:") || str.startsWith("/")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating a
            // bitmap, so a 640 by 480 image gives the resolution "640 x 480"; an undecodable file
            // reports -1 for both.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(str, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            this.width = outWidth;
            this.height = outHeight;
            this.resolution = Integer.toString(this.width) + " x " + Integer.toString(this.height);
        } else {
            this.mimeType = "image";
        }
    }

    private static String guessMimeType(String path) {
        String type = null;
        // Tries the platform extension table, then a helper lookup by extension, then the
        // name-based guess in URLConnection, in that order, and returns "unknown" when all three
        // give null.
        String url = MimeTypeMap.getFileExtensionFromUrl(path);
        if (url != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(url);
        }
        if (type == null) {
            type = net.simonvt.menudrawer.AppHelpers.mimeType(url);
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(path);
        }
        if (type == null) {
            type = "unknown";
        }
        return type;
    }

    public final void saveBytes(String str, byte[] contents) throws IOException {
        // Parent directories are created before the write. A path with no "/" makes lastIndexOf
        // return -1, and substring then throws.
        int c = str.lastIndexOf("/");
        new File(str.substring(0, c)).mkdirs();
        // A failed write reaches the caller, and no field is refreshed.
        FileUtils.writeByteArrayToFile(new File(str), contents);
        this.setFromSource(str);
    }

    public final byte[] readBytes() throws java.io.IOException {
        File f = this.getFile();
        // Returns null instead of throwing when localPath names no existing file.
        if (f == null) {
            return null;
        }
        byte[] b = FileUtils.readFileToByteArray(f);
        return b;
    }

    public final File getFile() {
        // With the default empty localPath no file exists, so this returns null.
        File f = new File(this.localPath);
        if (!f.exists()) {
            return null;
        }
        return f;
    }

    public final void deleteFile() {
        File f = new File(this.localPath);
        if (f.exists()) {
            f.delete();
        }
    }

    public static FileInfo create(String name, String path, byte[] contents) throws IOException {
        FileInfo f = new FileInfo();
        File d = new File(path);
        // The file path is path + "/" + name, e.g. ("a.png", "/data/x") → "/data/x/a.png". Write
        // errors reach the caller.
        String rp = path + "/" + name;
        if (!d.exists()) {
            d.mkdirs();
        }
        FileUtils.writeByteArrayToFile(new File(rp), contents);
        f.setFromSource(rp);
        return f;
    }
}
