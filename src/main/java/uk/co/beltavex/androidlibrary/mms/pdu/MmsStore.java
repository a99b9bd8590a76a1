package uk.co.beltavex.androidlibrary.mms.pdu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes a message into the system MMS provider (content://mms): the pdu row, its parts and its
 * addresses. Writing needs the app to be the default SMS app.
 */
public class MmsStore {

    private static final int ADDRESS_FROM = 137;
    private static final int ADDRESS_TO = 151;
    private static final int ADDRESS_CC = 130;

    private final Context context;

    private MmsStore(Context context) {
        this.context = context;
    }

    public static MmsStore from(Context context) {
        return new MmsStore(context);
    }

    /**
     * Inserts message into box (e.g. content://mms/outbox) and returns the new message's Uri.
     *
     * @param createThreadId look up or create the provider's thread for the recipients
     * @param read           mark the message read and seen
     * @param extraValues    more pdu columns, or null
     */
    public Uri save(MmsMessage message, Uri box, boolean createThreadId, boolean read, ContentValues extraValues)
            throws IOException {
        ContentResolver resolver = context.getContentResolver();
        MmsBody body = message.getBody() == null ? new MmsBody() : message.getBody();

        long size = 0;
        for (int i = 0; i < body.getPartCount(); i++) {
            byte[] data = body.getPart(i).getData();
            size += data == null ? 0 : data.length;
        }

        ContentValues values = new ContentValues();
        if (createThreadId && Build.VERSION.SDK_INT >= 19) {
            Set<String> recipients = new HashSet<String>();
            for (MmsAddress to : message.getTo()) {
                recipients.add(to.getAddress());
            }
            for (MmsAddress cc : message.getCc()) {
                recipients.add(cc.getAddress());
            }
            values.put("thread_id", Telephony.Threads.getOrCreateThreadId(context, recipients));
        }
        values.put("msg_box", messageBox(box));
        values.put("date", message.getDate());
        values.put("read", read ? 1 : 0);
        values.put("seen", read ? 1 : 0);
        values.put("m_type", 128);
        values.put("v", 0x12);
        values.put("tr_id", message.getTransactionId());
        values.put("ct_t", "application/vnd.wap.multipart.mixed");
        values.put("m_cls", "personal");
        values.put("m_size", size);
        if (extraValues != null) {
            values.putAll(extraValues);
        }

        Uri uri = resolver.insert(box, values);
        if (uri == null) {
            throw new IOException("the MMS provider refused the message (" + box + ")");
        }
        String id = uri.getLastPathSegment();

        for (int i = 0; i < body.getPartCount(); i++) {
            savePart(resolver, id, body.getPart(i), i);
        }

        MmsAddress from = message.getFrom();
        saveAddress(resolver, id, from == null || from.getAddress().length() == 0
                ? "insert-address-token" : from.getAddress(), ADDRESS_FROM);
        for (MmsAddress to : message.getTo()) {
            saveAddress(resolver, id, to.getAddress(), ADDRESS_TO);
        }
        for (MmsAddress cc : message.getCc()) {
            saveAddress(resolver, id, cc.getAddress(), ADDRESS_CC);
        }
        return uri;
    }

    private void savePart(ContentResolver resolver, String id, MmsPart part, int index) throws IOException {
        String name = part.getName() != null ? new String(part.getName(), "UTF-8") : "part" + index;
        String type = part.getContentType() != null ? new String(part.getContentType(), "UTF-8") : "application/octet-stream";
        byte[] data = part.getData() == null ? new byte[0] : part.getData();

        ContentValues values = new ContentValues();
        values.put("seq", 0);
        values.put("ct", type);
        values.put("name", name);
        values.put("cl", name);
        values.put("cid", MmsPduEncoder.contentId(name));
        if (part.getCharset() > 0) {
            values.put("chset", part.getCharset());
        }
        boolean text = type.equalsIgnoreCase("text/plain");
        if (text) {
            values.put("text", new String(data, "UTF-8"));
        }

        Uri partUri = resolver.insert(Uri.parse("content://mms/" + id + "/part"), values);
        if (partUri == null) {
            throw new IOException("the MMS provider refused part " + name);
        }
        if (!text) {
            OutputStream os = resolver.openOutputStream(partUri);
            try {
                os.write(data);
            } finally {
                os.close();
            }
        }
    }

    private void saveAddress(ContentResolver resolver, String id, String address, int type) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("type", type);
        values.put("charset", PduParser.CHARSET_UTF8);
        resolver.insert(Uri.parse("content://mms/" + id + "/addr"), values);
    }

    private static int messageBox(Uri box) {
        String name = box.getLastPathSegment();
        if ("inbox".equals(name)) {
            return 1;
        }
        if ("sent".equals(name)) {
            return 2;
        }
        if ("drafts".equals(name)) {
            return 3;
        }
        return 4;
    }
}
