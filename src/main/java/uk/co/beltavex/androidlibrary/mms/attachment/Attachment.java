package uk.co.beltavex.androidlibrary.mms.attachment;

/**
 * One file to send in an MMS: its name, MIME type and contents.
 */
public class Attachment {

    public String fileName;
    public String mimeType;
    public byte[] bytes;

    public Attachment() {
    }
}
