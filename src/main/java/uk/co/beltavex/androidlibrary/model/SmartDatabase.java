/*
 * Bundles named records and files into one container file and reads it back. Entries live in
 * parallel lists indexed alike: name, format, size, kind (TYPE_RECORD or TYPE_FILE), an extra JSON
 * string and the entry object itself. save builds a header map describing every entry, turns the
 * header and each entry into a byte array, optionally AES-encrypted, and writes the list with Java
 * serialization. load reads that list back accepting only ArrayList and byte[], restores the
 * parallel lists from the header chunk and rebuilds entries from the rest; lookups by name, format
 * or backup tag then read those lists.
 */
package uk.co.beltavex.androidlibrary.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.bus.AesCrypto;
import uk.co.beltavex.androidlibrary.bus.DebugLog;

public final class SmartDatabase {

    private Charset charset;
    private boolean encrypted;
    private String encryptionKey;
    private int version;
    private String pathKey;
    private String dateKey;
    private String encodedKey;
    private String versionKey;
    private String totalSizeKey;
    private String baseDir;
    private String filePath;
    /**
     * Format value that getBackupTags matches when collecting tags.
     */
    public static String databasePath = "smart/database";
    public static String typeKey = "CONTENTS_LIST_TYPE";
    private static String namesKey = "CONTENTS_LIST_NAMES";
    private static String sizeKey = "CONTENTS_LIST_SIZE";
    private static String containerKey = "CONTENTS_LIST_CONTAINER";
    private static String extraKey = "CONTENTS_LIST_EXTRA";
    private static String encryptedKey = "CONTENTS_ENCRYPTED";

    public SmartDatabase() {
        charset = Charset.forName("UTF-8");
        encrypted = false;
        encryptionKey = "";
        new DataMap();
        entries = new ArrayList<>();
        version = 0;
        pathKey = "CREATION_PATH";
        dateKey = "CREATION_DATE";
        encodedKey = "ENCODED";
        versionKey = "VERSION";
        totalSizeKey = "TOTAL_SIZE";
        baseDir = "";
        filePath = "";
    }

    /**
     * entries.get(i) belongs to entryNames.get(i) and to every other list at index i; after load,
     * record entries are JSON Strings rather than DataMap objects.
     */
    public ArrayList<Object> entries;
    public ArrayList<String> entryNames = new ArrayList<>();
    private ArrayList<String> entryFormats = new ArrayList<>();
    private ArrayList<String> entrySizes = new ArrayList<>();
    private ArrayList<String> entryKinds = new ArrayList<>();
    public ArrayList<String> entryExtras = new ArrayList<>();
    private DataMap header = new DataMap();
    /**
     * While saving, index 0 holds the header; after load the header is removed so chunk i matches
     * entry i.
     */
    private ArrayList<byte[]> chunks = new ArrayList<>();

    public final void addFiles(ArrayList<String> filePaths, DataMap extra) {
        for (String str : filePaths) {
            addFile(str, extra);
        }
    }

    /**
     * A given extra is stored in place of the file's own JSON description, so every file added in
     * one addFiles call shares the same extra text.
     */
    private void addFile(String fullFilePath, DataMap extra) {
        FileInfo item = new FileInfo();
        item.setFromSource(fullFilePath);
        entryNames.add(item.fileName);
        entryFormats.add(item.mimeType);
        entrySizes.add(Integer.toString(item.size));
        entryKinds.add("TYPE_FILE");
        if (extra == null) {
            entryExtras.add(item.toJson());
        } else {
            entryExtras.add(extra.toJsonObject());
        }
        entries.add(item);
    }

    public final void addRecord(String name, DataMap data) {
        entryNames.add(name);
        entryFormats.add("record/JSON/XML");
        // Size is kept in whole kilobytes by integer division, e.g. 3000 bytes of JSON gives 2,
        // and anything under 1024 bytes gives 0.
        entrySizes.add(Integer.toString((data.toJsonObject().getBytes().length) / 1024));
        entryKinds.add("TYPE_RECORD");
        entryExtras.add("");
        entries.add(data);
    }

    /**
     * Lists are stored as JSON strings under fixed keys so parseHeader can restore them in the
     * same order; ENCODED holds the hex output of encrypting the text "true" with the current key.
     */
    private void writeHeader() {
        header.putInt(versionKey, version);
        header.put(totalSizeKey, totalSize());
        header.put(namesKey, SqlUtils.stringsToJson(entryNames));
        header.put(typeKey, SqlUtils.stringsToJson(entryFormats));
        header.put(sizeKey, SqlUtils.stringsToJson(entrySizes));
        header.put(containerKey, SqlUtils.stringsToJson(entryKinds));
        header.put(extraKey, SqlUtils.stringsToJson(entryExtras));
        header.putBoolean(encryptedKey, encrypted);
        header.put(encodedKey, AesCrypto.encryptToHex(encryptionKey, "true"));
    }

    /**
     * Sums the recorded sizes as plain integers; a size that does not parse counts as 0.
     */
    private String totalSize() {
        int totalSize = 0;
        for (String str : entrySizes) {
            int size;
            try {
                size = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
                size = 0;
            }
            totalSize += size;
        }
        return Integer.toString(totalSize);
    }

    /**
     * The header goes first, then one chunk per entry in list order. A file that fails to read
     * gets an empty chunk so positions still line up with entries; encryption applies only when
     * the flag is set and the key is non-empty.
     */
    private void buildChunks() {
        writeHeader();
        chunks = new ArrayList<>();
        byte[] byteData = header.toJsonObject().getBytes(charset);
        chunks.add(byteData);

        for (int i = 0; i < entryNames.size(); i++) {
            try {
                if (entryKinds.get(i).contentEquals("TYPE_RECORD")) {
                    if (encrypted && encryptionKey.length() > 0) {
                        chunks.add(AesCrypto.encrypt(encryptionKey, ((DataMap) entries.get(i)).toJsonObject().getBytes(charset)));
                    } else {
                        chunks.add(((DataMap) entries.get(i)).toJsonObject().getBytes(charset));
                    }
                } else if (entryKinds.get(i).contentEquals("TYPE_FILE")) {
                    if (encrypted && encryptionKey.length() > 0) {
                        chunks.add(AesCrypto.encrypt(encryptionKey, ((FileInfo) entries.get(i)).readBytes()));
                    } else {
                        chunks.add(((FileInfo) entries.get(i)).readBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                chunks.add(new byte[0]);
            }
        }
    }

    /**
     * Path and timestamp go into the header before buildChunks so they are saved with it. destPath
     * must contain a "/" because the parent directory is cut at the last one; an existing file at
     * that path is deleted first.
     */
    public final void save(String destPath) throws IOException{
        header.put(pathKey, destPath);
        header.putLong(dateKey, System.currentTimeMillis());
        buildChunks();
        new File(destPath.substring(0, destPath.lastIndexOf("/"))).mkdirs();
        File file = new File(destPath);
        if (file.exists()) {
            file.delete();
        }
        // The whole chunk list is written as one serialized ArrayList of byte arrays, the shape
        // load expects.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(destPath));
        try {
            out.writeObject(chunks);
            out.flush();
        } finally {
            out.close();
        }
    }

    @SuppressWarnings("unchecked")
    public final void load(String filePath) throws IOException, ClassNotFoundException {
        this.filePath = filePath;
        // Only ArrayList and byte[] may be deserialized; any other class in the stream raises
        // InvalidClassException before it is created.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(filePath)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(ArrayList.class.getName()) && !name.equals(byte[].class.getName())) {
                    throw new InvalidClassException(name, "Unexpected class in database file");
                }
                return super.resolveClass(desc);
            }
        };
        List<byte[]> data;
        try {
            data = (List<byte[]>) in.readObject();
        } finally {
            in.close();
        }
        // The first chunk is the header; removing it keeps chunk i aligned with entryNames index i
        // for rebuildEntries.
        parseHeader(data.get(0));
        data.remove(0);
        // Files are rebuilt relative to the directory that holds the database file.
        baseDir = filePath.substring(0, filePath.lastIndexOf("/"));
        chunks.clear();
        for (byte[] chunked : data) {
            chunks.add(chunked);
        }
        rebuildEntries();
    }

    /**
     * Replaces the header and every metadata list wholesale from the stored JSON.
     */
    private void parseHeader(byte[] bytes) {
        header = DataMap.fromJson(new String(bytes, charset));
        version = header.getInt(versionKey);
        entryNames = SqlUtils.fromJsonList(header.getString(namesKey));
        entryFormats = SqlUtils.fromJsonList(header.getString(typeKey));
        entrySizes = SqlUtils.fromJsonList(header.getString(sizeKey));
        entryKinds = SqlUtils.fromJsonList(header.getString(containerKey));
        entryExtras = SqlUtils.fromJsonList(header.getString(extraKey));
        encrypted = header.getBoolean(encryptedKey);
        DebugLog.getInstance().log("","","");
    }

    /**
     * Records become Strings decoded from their chunk bytes, and files are rebuilt by
     * FileInfo.create under baseDir. A failure adds null so later entries keep their index.
     */
    private void rebuildEntries() {
        entries.clear();
        for (int i = 0; i < chunks.size(); i++) {
            try {
                if (entryKinds.get(i).contentEquals("TYPE_RECORD")) {
                    entries.add(new String(chunks.get(i), charset));
                } else if (entryKinds.get(i).contentEquals("TYPE_FILE")) {
                    entries.add(FileInfo.create(entryNames.get(i), baseDir, chunks.get(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                entries.add(null);
            }
        }
    }

    /**
     * Calls FileInfo.deleteFile for each TYPE_FILE entry; a failure on one entry is logged and the
     * loop goes on.
     */
    public final void writeFiles() {
        for (int i = 0; i < entryNames.size(); i++) {
            try {
                if (entryKinds.get(i).contentEquals("TYPE_FILE")) {
                    ((FileInfo) entries.get(i)).deleteFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean hasEntry(String entryName) {
        return entryNames.contains(entryName);
    }

    /**
     * An unknown name gives index -1 and entries.get throws IndexOutOfBoundsException, so check
     * hasEntry first.
     */
    public final Object getEntry(String entryName) {
        int entryIndex = entryNames.indexOf(entryName);
        return entries.get(entryIndex);
    }

    /**
     * arrayKey picks the list to search by matching CONTENTS_LIST_NAMES or CONTENTS_LIST_TYPE
     * ignoring case; the needle also matches ignoring case, and any other key returns an empty
     * list.
     */
    public final ArrayList<Integer> findIndices(String arrayKey, String needle) {
        ArrayList<Integer> indices =  new ArrayList<>();
        for (int i=0; i < entryNames.size(); i++){
            if (arrayKey.equalsIgnoreCase(namesKey) && entryNames.get(i).equalsIgnoreCase(needle)) {
                indices.add(i);
            } else if (arrayKey.equalsIgnoreCase(typeKey) && entryFormats.get(i).equalsIgnoreCase(needle)){
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * Collects distinct BACKUP_TAG values from the extras of entries whose format equals
     * databasePath. Extras that fail to parse are skipped; if parsing succeeds but reading the tag
     * throws, null is added once.
     */
    public final ArrayList<String> getBackupTags() {
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < entryNames.size(); i++) {
            if (entryFormats.get(i).equals(databasePath)) {
                String backUpTag = null;
                DataMap map = null;
                try {
                    map = DataMap.fromJson(entryExtras.get(i));
                    backUpTag = map.getString("BACKUP_TAG");
                } catch (Exception e) {
                    backUpTag = null;
                }
                if (map != null) {
                    if (!keys.contains(backUpTag)) {
                        keys.add(backUpTag);
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Deletes the file last passed to load; before any load the path is empty, so nothing is
     * removed.
     */
    public final void deleteFile(){
        File delFile = new File(filePath);
        if (delFile.exists()) {
            delFile.delete();
        }
    }
}
