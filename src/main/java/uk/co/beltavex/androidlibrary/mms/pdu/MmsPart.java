package uk.co.beltavex.androidlibrary.mms.pdu;

/**
 * One body part. The text fields hold the header text as bytes. A decoded part always has a name:
 * the Name parameter, else the Filename, Content-Location or Content-ID, else "part&lt;N&gt;",
 * with an extension for its content type added when it has none.
 */
public class MmsPart {

    private byte[] name;
    private byte[] contentType;
    private int charset;
    private byte[] data;
    private byte[] contentLocation;
    private byte[] contentId;
    byte[] filename;

    public MmsPart() {
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }

    public byte[] getContentType() {
        return contentType;
    }

    public void setContentType(byte[] contentType) {
        this.contentType = contentType;
    }

    /** IANA MIBenum of the Charset parameter (106 is UTF-8); 0 when not given. */
    public int getCharset() {
        return charset;
    }

    public void setCharset(int charset) {
        this.charset = charset;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getContentLocation() {
        return contentLocation;
    }

    void setContentLocation(byte[] contentLocation) {
        this.contentLocation = contentLocation;
    }

    /** Content-ID as sent, usually with its angle brackets. */
    public byte[] getContentId() {
        return contentId;
    }

    void setContentId(byte[] contentId) {
        this.contentId = contentId;
    }
}
