package net.simonvt.menudrawer;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FileUtils;

import uk.co.beltavex.androidlibrary.bus.FileCopier;
import uk.co.beltavex.androidlibrary.bus.RandomStrings;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.model.SmartDatabase;
import uk.co.beltavex.smartmessenger.menu.StoragePaths;

/**
 * The app's static helpers: ids, time stamps, phone numbers and thread ids, Uri paths, contact
 * photos, the MMS route check, notifications and analytics.
 */
public final class AppHelpers {

    private static Tracker tracker = null;

    /* IDS AND TIME STAMPS */

    /**
     * Random alphanumeric id of the given length.
     */
    public static String randomId(int length) {
        return RandomStrings.randomString(length);
    }

    /**
     * The current time, formatted with the given SimpleDateFormat pattern.
     */
    public static String formatNow(String pattern) {
        return SqlUtils.formatDate(timestamp(), null, pattern);
    }

    /**
     * The current time in milliseconds, as a string.
     */
    public static String timestamp() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Stamp used in MMS part file names.
     */
    public static String mmsPartStamp() {
        return timestamp();
    }

    /**
     * Stamp used in downloaded file names.
     */
    public static String downloadStamp() {
        return formatNow("yyyy-MM-dd_HH-mm-ss");
    }

    /**
     * Expands a "^" token into a file name; any other text is returned unchanged.
     */
    public static String expandFileToken(String token) {
        if ("^TEMP_IMAGE".equals(token)) {
            return "/temp_image_" + timestamp() + ".jpg";
        }
        return token;
    }

    /**
     * Loader id for a view id.
     */
    public static int loaderId(String id) {
        return id.hashCode();
    }

    /* PHONE NUMBERS AND THREAD IDS */

    /**
     * The stored form of a phone number: any "/TYPE=" suffix, spaces, dashes, dots and brackets
     * are removed, a leading "+" stays. Null stays null, and applying it twice changes nothing.
     */
    public static String storedNumber(String number) {
        if (number == null) {
            return null;
        }
        String result = number;
        int typePos = result.indexOf("/TYPE=");
        if (typePos >= 0) {
            result = result.substring(0, typePos);
        }
        return result.replaceAll("[\\s\\-().]", "").trim();
    }

    /**
     * Thread id of one party: the digits of the number, the same value as a contact's
     * default_thread_id. A number without digits (a named sender) keeps its trimmed text.
     */
    public static String threadId(String number) {
        if (number == null) {
            return "";
        }
        String digits = ValueFormatter.digitsOnly(storedNumber(number));
        return digits.length() > 0 ? digits : number.trim();
    }

    /**
     * Thread id of a conversation: the sorted, distinct party ids joined by "_", so one party
     * gives the same id as threadId(number).
     */
    public static String threadIdOfAll(ArrayList<String> numbers) {
        ArrayList<String> ids = new ArrayList<String>();
        for (String number : numbers) {
            String id = threadId(number);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append("_");
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * The parties of an MMS: the sender and the recipients, each once, without this phone's own
     * number (MMS_MY_NUMBER or the line 1 number). More than one entry means a group.
     */
    public static ArrayList<String> mmsParties(Context context, ArrayList<String> to, String from) {
        ArrayList<String> own = new ArrayList<String>();
        String myNumber = SecurePreferences.getString("MMS_MY_NUMBER");
        if (myNumber != null && myNumber.length() > 0) {
            own.add(threadId(myNumber));
        }
        try {
            String lineNumber = ownNumber(context);
            if (lineNumber != null && lineNumber.length() > 0) {
                own.add(threadId(lineNumber));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayList<String> all = new ArrayList<String>();
        if (from != null) {
            all.add(from);
        }
        if (to != null) {
            all.addAll(to);
        }

        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> seen = new ArrayList<String>();
        for (String number : all) {
            String formatted = storedNumber(number);
            if (formatted == null || formatted.length() == 0) {
                continue;
            }
            String id = threadId(formatted);
            if (own.contains(id) || seen.contains(id)) {
                continue;
            }
            seen.add(id);
            result.add(formatted);
        }
        return result;
    }

    /**
     * This phone's own number as the SIM reports it (may be null or empty).
     */
    public static String ownNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    /* NETWORK */

    /**
     * Route check before an MMS request: resolves the proxy host if one is set, otherwise the
     * MMSC host.
     */
    public static void checkMmsRoute(Context context, String url, String proxy) {
        String host;
        if (proxy != null && proxy.trim().length() > 0) {
            host = proxy.trim();
            if (host.contains("://")) {
                host = Uri.parse(host).getHost();
            }
        } else {
            host = url != null ? Uri.parse(url).getHost() : null;
        }
        if (host == null || host.length() == 0) {
            return;
        }
        try {
            InetAddress.getByName(host);
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
    }

    /* NOTIFICATIONS */

    /**
     * Builds a notification event that opens the given intent.
     */
    public static ErrorMessage notification(Context context, int id, int smallIcon, int largeIcon, String title, String text, Intent intent) {
        ErrorMessage message = new ErrorMessage();
        message.notificationId = id;
        message.icon = smallIcon;
        message.setContactImage(context, largeIcon);
        message.setTitle(title);
        message.heading = title;
        message.body = text;
        message.addAction(intent);
        return message;
    }

    /* CONTACTS, FILES AND IMAGES */

    /**
     * The contact's thumbnail photo Uri, or null if the contact has none.
     */
    public static Uri contactPhotoUri(Context context, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contactUri,
                    new String[] { ContactsContract.Contacts.PHOTO_THUMBNAIL_URI }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String photo = cursor.getString(0);
                if (photo != null && photo.length() > 0) {
                    return Uri.parse(photo);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The local file path behind a Uri, or null if it has none.
     */
    public static String localPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the Uri's content into a file in the temp folder and returns that file's path.
     */
    public static String copyToTemp(Context context, Uri uri) throws IOException {
        File folder = new File(StoragePaths.tempPath);
        folder.mkdirs();
        String name = uri.getLastPathSegment();
        File target = new File(folder, timestamp() + "-" + (name != null ? new File(name).getName() : "file"));

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            FileCopier.copyFile(new File(uri.getPath()), target);
            return target.getAbsolutePath();
        }

        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No content for " + uri);
        }
        // closes the stream, also when the target can't be written
        FileUtils.copyInputStreamToFile(in, target);
        return target.getAbsolutePath();
    }

    /**
     * MIME type for a file extension or a file name or URL, or null if unknown.
     */
    public static String mimeType(String extension) {
        if (extension == null) {
            return null;
        }
        String ext = extension;
        int dotPos = ext.lastIndexOf('.');
        if (dotPos >= 0) {
            ext = ext.substring(dotPos + 1);
        }
        if (ext.length() == 0) {
            return null;
        }
        // the table files of a backup (BackupManager), which a restore finds by this type
        if (ext.equalsIgnoreCase("smdb")) {
            return SmartDatabase.databasePath;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }

    /**
     * Decodes an image file so that neither side is larger than maxPixels (0 means no limit);
     * when the file is larger than maxKb kilobytes (0 means no limit), the pixel count is
     * reduced by the same ratio.
     */
    public static Bitmap decodeScaled(String path, int maxPixels, int maxKb) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            return BitmapFactory.decodeFile(path);
        }

        double scale = 1.0;
        if (maxPixels > 0 && Math.max(width, height) > maxPixels) {
            scale = (double) maxPixels / Math.max(width, height);
        }
        long fileBytes = new File(path).length();
        if (maxKb > 0 && fileBytes > maxKb * 1024L) {
            scale = Math.min(scale, Math.sqrt((maxKb * 1024.0) / fileBytes));
        }

        int targetWidth = Math.max(1, (int) Math.round(width * scale));
        int targetHeight = Math.max(1, (int) Math.round(height * scale));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetWidth
                && height / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /* OTHER */

    public static void g() {
    }

    /**
     * Influence weight sent with the GCM registration: premium users count double.
     */
    public static int gcmWeight(String type) {
        return "PREMIUM".equalsIgnoreCase(type) ? 2 : 1;
    }

    /* ANALYTICS */

    public static void setTracker(Tracker analyticsTracker) {
        tracker = analyticsTracker;
    }

    /**
     * Sends an analytics event; does nothing until a tracker is set.
     */
    public static void trackEvent(String category, String action, String label) {
        if (tracker == null) {
            return;
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

}
