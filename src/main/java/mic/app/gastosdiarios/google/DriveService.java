/*
 * Wraps a Drive client in methods that each run one Drive request on a background executor and
 * return its result as a Task: folder listing and creation, folder renaming, file listing inside a
 * folder, and file upload, update, delete and download. The constructor rebuilds the given client
 * so that every request goes to the app's server URL. Because the executor has a single thread,
 * the requests run one at a time, in the order the methods were called. The static runDownload and
 * runRename take the service as an argument, so they reach its client without being instance
 * methods.
 */
package mic.app.gastosdiarios.google;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.AppController;

/**
 * The Drive calls DriveV3 makes. Each one runs on a background thread and returns a Task whose
 * listeners DriveV3 gets on the main thread.
 */
public class DriveService {

    private static final String TAG = "DRIVE_SERVICE";
    private static final String MIME_FOLDER = "application/vnd.google-apps.folder";
    private static final String MIME_FILE = "application/octet-stream";
    /**
     * Limits each list reply to the id and name of every file, which is all the callers read.
     */
    private static final String FIELDS_FILES = "files(id, name)";

    /**
     * A single thread makes queued calls strictly sequential, so, for example, an update started
     * after a create runs only once the create has finished.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    /**
     * The client is rebuilt on the same transport, JSON factory and credential, with the app's
     * server as its root URL: the Drive service is reached there.
     */
    public DriveService(Drive drive) {
        this.drive = new Drive.Builder(drive.getRequestFactory().getTransport(), drive.getJsonFactory(),
                drive.getRequestFactory().getInitializer())
                .setRootUrl(AppController.getInstance().getServerUrl())
                .setApplicationName(drive.getApplicationName())
                .build();
    }

    /**
     * Lists every non-trashed folder in the user's Drive space, whatever its parent.
     */
    public Task<FileList> queryFolders() {
        return Tasks.call(executor, () -> drive.files().list()
                .setQ("mimeType='" + MIME_FOLDER + "' and trashed=false")
                .setSpaces("drive")
                .setFields(FIELDS_FILES)
                .execute());
    }

    public Task<String> createFolder(String name) {
        // The metadata is built on the calling thread; only the network call runs on the executor.
        File metadata = new File().setName(name).setMimeType(MIME_FOLDER);
        // setFields("id") trims the reply to the new folder's id, which becomes the Task's result.
        return Tasks.call(executor, () -> drive.files().create(metadata).setFields("id").execute().getId());
    }

    @SuppressWarnings("unchecked")
    public Task<String> renameFolder(String folderId, String newName) {
        return Tasks.call(executor, new DriveServiceCallable(this, folderId, newName));
    }

    /**
     * Matches only direct, non-trashed children of folderId.
     */
    public Task<FileList> queryFiles(String folderId) {
        return Tasks.call(executor, () -> drive.files().list()
                .setQ("'" + folderId + "' in parents and trashed=false")
                .setSpaces("drive")
                .setFields(FIELDS_FILES)
                .execute());
    }

    public Task<String> createFile(String name, String localPath, String folderId) {
        // The single parent puts the new file inside folderId.
        File metadata = new File().setName(name).setParents(Collections.singletonList(folderId));
        // FileContent reads the file at localPath when the request runs on the executor, so the
        // file must still exist then.
        FileContent content = new FileContent(MIME_FILE, new java.io.File(localPath));
        return Tasks.call(executor, () -> drive.files().create(metadata, content).setFields("id").execute().getId());
    }

    /**
     * The file keeps its folder; only its name and content change.
     */
    public Task<String> updateFile(String name, String localPath, String folderId, String fileId) {
        Log.i(TAG, "updateFile(): " + name + " in " + folderId);
        // Only the name is sent as metadata, and folderId is used only in the log, so no parent is
        // changed.
        File metadata = new File().setName(name);
        FileContent content = new FileContent(MIME_FILE, new java.io.File(localPath));
        return Tasks.call(executor, () -> drive.files().update(fileId, metadata, content).setFields("id").execute().getId());
    }

    public Task<Void> deleteFile(String fileId) {
        return Tasks.call(executor, () -> {
            // The Callable must return a value, so the Task<Void> completes with null once the
            // delete has succeeded.
            drive.files().delete(fileId).execute();
            return null;
        });
    }

    public Task<?> downloadFile(java.io.File fileDestination, String fileId) {
        return Tasks.call(executor, new DriveServiceCallable(this, fileDestination, fileId));
    }

    public static Object runDownload(DriveService service, java.io.File fileDestination, String fileId) throws IOException {
        Log.i(TAG, "runDownload(): " + fileId + " -> " + fileDestination);
        // FileOutputStream creates or truncates the destination before the download starts, and
        // try-with-resources closes it even when the download throws, so a failure can leave an
        // empty or partial file.
        try (OutputStream output = new FileOutputStream(fileDestination)) {
            service.drive.files().get(fileId).executeMediaAndDownloadTo(output);
        }
        // Returns the destination itself, so the Task's result is the written file.
        return fileDestination;
    }

    public static Object runRename(DriveService service, String folderId, String newName) throws IOException {
        Log.i(TAG, "runRename(): " + folderId + " -> " + newName);
        File metadata = new File().setName(newName);
        // A metadata-only update with no content: only the name changes, and the Task's result is
        // the id.
        return service.drive.files().update(folderId, metadata).setFields("id").execute().getId();
    }
}
