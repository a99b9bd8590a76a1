package uk.co.beltavex.androidlibrary.bus;

import android.content.Context;
import android.net.Uri;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Permission;
import com.google.api.services.drive.model.PermissionList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.model.FileInfo;

public final class GoogleDriveHelper {
    private static Drive drive;
    private GoogleAccountCredential credential;
    private Context context;

    public GoogleDriveHelper(Context context) {
        this.context = context;
        SecurePreferences prefs = SecurePreferences.getInstance();
        String gDriveAccount = prefs.getString("GDRIVE_ACCOUNT");

        credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(DriveScopes.DRIVE));
        credential.setSelectedAccountName(gDriveAccount);
        drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();
    }
    private static String normalizeLink(String url){
        String normalizedUrl = url;
        if (url.toLowerCase().startsWith("http")){
            normalizedUrl = url.replace("&export=download", "")
                    .replace("id=", "")
                    .replace("https://docs.google.com/uc?", "");
        }
        return normalizedUrl;
    }
    private File getFile(String url){
        File file = null;
        url = normalizeLink(url);
        try {
            file = drive.files().get(url).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    public final FileInfo fillMetadata(FileInfo fileInfo){
        File file = getFile(fileInfo.remoteUrl);
        if (file == null) {
            return fileInfo;
        }
        fileInfo.remoteThumbUrl = file.getThumbnailLink();
        fileInfo.mimeType = file.getMimeType();
        fileInfo.fileName = file.getOriginalFilename();
        fileInfo.size = (int)(file.getFileSize() / 1024l);
        fileInfo.date = file.getCreatedDate().toStringRfc3339();
        if (fileInfo.mimeType.startsWith("image")){
            fileInfo.width = file.getImageMediaMetadata().getWidth();
            fileInfo.height = file.getImageMediaMetadata().getHeight();
            fileInfo.resolution = Integer.toString(fileInfo.width) + " x " + Integer.toString(fileInfo.height);
        }
        fileInfo.localOwnership = "no";
        fileInfo.driveId = file.getId();
        return fileInfo;
    }
    public final File uploadToPath(String fullFilePath, String path, Session session) {
        File file = null;
        File parentFolder = findOrCreateFolder(path);
        if (parentFolder != null) {
            file = uploadFile(fullFilePath, parentFolder, session);
        }
        if (file != null) {
            return file;
        }
        return file;
    }
    private File uploadFile(String fullFilePath, File parentFolder, Session session) {
        File shareFile = null;
        String mimeType = guessMimeType(fullFilePath);

        UploadProgressListener listener = null;

        if (session != null){
            listener = new UploadProgressListener(this);
            listener.setStatus(session);
        }

        File uploadedFile = null;
        UploadProgressListener progressListener = new UploadProgressListener(this);
        Session status = new Session();
        status.title = fullFilePath;
        status.retries = 0;
        status.priority = 0;
        progressListener.setStatus(status);

        java.io.File localFile = new java.io.File(fullFilePath);
        Uri localPath = Uri.fromFile(localFile);
        java.io.File javaFiel = new java.io.File(localPath.getPath());
        FileContent mediaContent = new FileContent(mimeType, javaFiel);

        File fileMetadata = new File();
        fileMetadata.setTitle(localFile.getName());
        fileMetadata.setMimeType(mimeType);
        fileMetadata.setShared(true);
        if (parentFolder != null && parentFolder.getId().length() > 0){
            List<ParentReference> parents = new ArrayList<ParentReference>();
            parents.add(new ParentReference().setId(parentFolder.getId()));
            fileMetadata.setParents(parents);
        }

        Drive.Files.Insert insert;
        try {
            insert = drive.files().insert(fileMetadata,  mediaContent);
            if (listener != null){
                MediaHttpUploader uploader = insert.getMediaHttpUploader();
                uploader.setDirectUploadEnabled(false)
                        .setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE)
                        .setProgressListener(listener);
            }
            uploadedFile = insert.execute();
        } catch (IOException e) {
            uploadedFile = null;
            e.printStackTrace();
        }

        if (uploadedFile == null){
            return shareFile;
        }

        try {
            String link = uploadedFile.getWebViewLink();
            List<Permission> perms = drive.permissions().list(uploadedFile.getId()).execute().getItems();
            Permission perm = new Permission();
            perm.setRole("reader");
            perm.setType("anyone");
            perm.setValue("");
            perm.setWithLink(true);
            perms.add(perm);
            Permission permission = drive.permissions().insert(uploadedFile.getId(), perm).execute();
            PermissionList list = drive.permissions().list(uploadedFile.getId()).execute();
            shareFile = uploadedFile;
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            context.startActivity(userRecoverableException.getIntent());
            userRecoverableException.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
            shareFile = uploadedFile;
        }

        return shareFile;
    }
    private static String guessMimeType(String fullFilePath){
        String extension = "";

        if (fullFilePath.contains(".")){
            int dotPos = fullFilePath.lastIndexOf(".");
            extension = fullFilePath.substring(dotPos + 1);
        }
        String mimeType = "";
        try {
            mimeType = net.simonvt.menudrawer.AppHelpers.mimeType(extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mimeType == null){
            mimeType = "application/zip";
        }
        return mimeType;
    }
    //region FOLDER FIND/CREATE
    public final String resolveFolderId(String path){
        String backupFolderId = null;
        String[] splitPath = path.split("/");

        try {
            String fileQuery = "  mimeType = 'application/vnd.google-apps.folder' and trashed = false ";
            List<File> files = drive.files().list().setQ(fileQuery).execute().getItems();
            for (String folderName: splitPath) {
                File newFolder= findByTitle(folderName, backupFolderId, files);
                if (newFolder != null){
                    backupFolderId = newFolder.getId();
                }
                else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            backupFolderId = null;
        }
        return backupFolderId;
    }
    private static File findByTitle(String folderName, String folderId, List<File> files){
        for (File f : files){
            if (f.getTitle().contentEquals(folderName) && (folderId == null || hasParent(f, folderId))){
                return f;
            }
        }
        return null;
    }
    private static boolean hasParent(File file, String folderId){
        for (ParentReference parent : file.getParents()){
            if (parent.getId().equals(folderId)){
                return true;
            }
        }
        return false;
    }
    public static List<File> listFiles(String query) {
        List<File> list = null;
        try {
            list = drive.files().list().setQ(query).execute().getItems();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    private File findOrCreateFolder(String path) {
        File folder = null;
        try {
            String[] splitPath = path.split("/");
            for (String folderName: splitPath) {
                // Escape backslashes and quotes so the title cannot break out of the query string
                String escapedName = folderName.replace("\\", "\\\\").replace("'", "\\'");
                String fileQuery = "mimeType = 'application/vnd.google-apps.folder' and trashed = false and title = '" + escapedName + "' ";
                if (folder != null) {
                    fileQuery += "and '" + folder.getId() + "' in parents ";
                }
                List<File> files = drive.files().list()
                        .setQ(fileQuery).execute().getItems();
                if (files.size() == 0){
                    File newFolder = createFolder(folderName, folder);
                    folder = newFolder;
                }
                else{
                    File existingFolder = files.get(0);
                    folder = existingFolder;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            folder = null;
        }
        return folder;
    }

    private static File createFolder(String folderName, File parentFolder) {
        File folder = null;

        File folderMetadata = new File();
        folderMetadata.setTitle(folderName);
        folderMetadata.setMimeType("application/vnd.google-apps.folder");

        if (parentFolder != null) {
            List<ParentReference> parents = new ArrayList<ParentReference>();
            parents.add(new ParentReference().setId(parentFolder.getId()));
            folderMetadata.setParents(parents);
        }

        try {
            folder = drive.files().insert(folderMetadata).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return folder;
    }

    //endregion
}
