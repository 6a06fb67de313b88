/*
 * Runs one Dropbox job per launch through the app's server. onCreate reads the intent extras and
 * sets up the layout. onResume takes a saved token or the one the sign-in returned, stores it and
 * calls connect, which builds the client and queues the upload or the listing. Each task runs on
 * one background executor and posts its outcome back with runOnUiThread; a listing opens the
 * backup list, a tap there queues a download, and a finished download offers the restore. The
 * client and fileChosen are written on the main thread and read by the queued tasks.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.dropbox.tasks.DropboxTaskRunnable;
import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Activity that signs in to Dropbox, then runs the action passed in "dropbox_action": upload a
 * backup file ("file_dropbox" is its name in Dropbox, "file_path" the local file), or list the
 * backups and restore the one tapped. Each Dropbox call runs on a background thread through
 * DropboxTaskRunnable and hands its result back to the screen on the main thread.
 */
public class DropboxV2 extends Activity {

    private static final String TAG = "DROPBOX_V2";
    // The Dropbox service is reached under the app's server
    private static final String PATH_DROPBOX = "dropbox/";
    // The newest backups kept in Dropbox; older ones are deleted after an upload
    private static final int MAX_BACKUPS = 8;

    // dropboxAction, the same codes as DriveV3
    public static final int UPLOAD_FILE = 0;
    public static final int GET_FILE_LIST = 2;

    // The tasks of DropboxTaskRunnable
    private static final int TASK_UPLOAD = 0;
    private static final int TASK_LIST = 1;
    private static final int TASK_DOWNLOAD = 2;

    /**
     * One thread runs the tasks one at a time in the order queued, so a download queued after a
     * listing never overlaps it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private ProgressBar progressAction;
    private Button buttonClose;
    private TextView textMessage, textFileName;

    private BackupManager backupManager;
    private DialogBackups dialogBackups;
    private SharedPreferences preferences;
    private DbxClientV2 client;

    private int dropboxAction;
    private String fileName, fileSource;
    // The backup tapped in the list, which runDownload fetches
    private ModelFileBackup fileChosen;
    private boolean isFirstOpen = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);

        backupManager = new BackupManager(this);
        dialogBackups = new DialogBackups(this);
        preferences = new Functions(this).getSharedPreferences();

        Intent intent = getIntent();
        fileName = intent.getStringExtra("file_dropbox");
        fileSource = intent.getStringExtra("file_path");
        // A missing action reads as 9, which connect treats as unrecognized and closes on.
        dropboxAction = intent.getIntExtra("dropbox_action", 9);

        ImageView logoImage = findViewById(R.id.imageLogo);
        TextView textTitle = findViewById(R.id.textTitle);
        logoImage.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.backup_dropbox);

        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        textFileName = findViewById(R.id.textFileName);

        buttonClose = findViewById(R.id.buttonClose);
        // The close button appears only once a job ends or fails; until then the progress bar
        // shows.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(button -> onBackPressed());
    }

    /**
     * Without a saved token the first resume starts the sign-in; its screen returns here and that
     * resume finds the token. A return without one is a failed sign-in.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A token saved by an earlier session wins; Auth.getOAuth2Token is only the fallback, and
        // it is read after the sign-in screen returns.
        String token = preferences.getString("dropbox_token", Auth.getOAuth2Token());
        if (token != null) {
            // The client is built once, so later resumes, such as after another screen covered
            // this one, do not restart the job.
            if (client == null) {
                preferences.edit().putString("dropbox_token", token).apply();
                connect(token);
            }
        } else if (isFirstOpen) {
            Auth.startOAuth2Authentication(this, getString(R.string.dropbox_app_key));
        } else {
            updateMessage(R.string.message_authentication_error, true);
        }
        isFirstOpen = false;
    }

    private void connect(String token) {
        String serverUrl = AppController.getInstance().getServerUrl();
        String host = Uri.parse(serverUrl).getHost();
        DbxRequestConfig config = DbxRequestConfig.newBuilder(getString(R.string.app_name))
                .withHttpRequestor(new ServerRequestor(host, serverUrl + PATH_DROPBOX))
                .build();
        client = new DbxClientV2(config, token, new DbxHost(host, host, host, host));

        switch (dropboxAction) {
            case UPLOAD_FILE:
                updateMessage(R.string.message_dropbox_01, false);
                runTask(TASK_UPLOAD);
                break;
            case GET_FILE_LIST:
                runTask(TASK_LIST);
                break;
            default:
                Log.i(TAG, "Unrecognized action: " + dropboxAction);
                onBackPressed();
                break;
        }
    }

    /**
     * Queues one DropboxTaskRunnable for this activity with a TASK_ code; nothing runs on the
     * calling thread.
     */
    private void runTask(int task) {
        executor.execute(new DropboxTaskRunnable(this, task));
    }

    // TASKS (background thread) --------------------------------------------------------------------

    public static void runUpload(DropboxV2 dropbox) {
        dropbox.uploadFile();
    }

    public static void runListFiles(DropboxV2 dropbox) {
        dropbox.listFiles();
    }

    public static void runDownload(DropboxV2 dropbox) {
        dropbox.downloadFile();
    }

    private void uploadFile() {
        try (InputStream input = new FileInputStream(fileSource)) {
            // OVERWRITE replaces a backup of the same name instead of failing or renaming.
            client.files().uploadBuilder("/" + fileName).withMode(WriteMode.OVERWRITE).uploadAndFinish(input);
            List<FileMetadata> files = queryFiles();
            // queryFiles lists newest first, including the file just uploaded. With 10 files,
            // indexes 8 and 9, the two oldest, are deleted.
            for (int i = MAX_BACKUPS; i < files.size(); i++) {
                client.files().deleteV2(files.get(i).getPathLower());
            }
            // The backup date is saved only after the upload and the pruning succeed; any Dropbox
            // or I/O error skips it and shows the failure.
            backupManager.saveBackupDate(BackupManager.BACKUP_DROPBOX);
            // Views may only be touched on the main thread, so every result is posted through
            // runOnUiThread.
            runOnUiThread(() -> updateMessage(R.string.message_file_uploaded, fileName));
        } catch (DbxException | IOException e) {
            runOnUiThread(() -> showFailure("uploadFile", e));
        }
    }

    private void listFiles() {
        try {
            List<FileMetadata> files = queryFiles();
            runOnUiThread(() -> showDialogBackups(files));
        } catch (DbxException e) {
            runOnUiThread(() -> showFailure("listFiles", e));
        }
    }

    private void downloadFile() {
        // fileChosen is set by the list tap before the download task is queued.
        String name = fileChosen.getFileName();
        File fileContainer = backupManager.getFileContainer(name);
        try (OutputStream output = new FileOutputStream(fileContainer)) {
            // The backup is written into the local container file from backupManager before any
            // restore is offered.
            client.files().download(fileChosen.getFileId()).download(output);
            runOnUiThread(() -> {
                updateMessage(R.string.message_file_downloaded, name);
                showDialogRestoreBackup(fileContainer);
            });
        } catch (DbxException | IOException e) {
            runOnUiThread(() -> showFailure("downloadFile", e));
        }
    }

    /**
     * The files of the app's Dropbox folder, newest first.
     */
    private List<FileMetadata> queryFiles() throws DbxException {
        List<FileMetadata> files = new ArrayList<>();
        // An empty path lists the root of the folder the client can reach. Results come in pages,
        // followed through the cursor until getHasMore is false, and folders are skipped.
        ListFolderResult result = client.files().listFolder("");
        while (true) {
            for (Metadata metadata : result.getEntries()) {
                if (metadata instanceof FileMetadata) {
                    files.add((FileMetadata) metadata);
                }
            }
            if (!result.getHasMore()) {
                break;
            }
            result = client.files().listFolderContinue(result.getCursor());
        }
        // Sorting by server modification time, latest first, lets uploadFile keep the first
        // MAX_BACKUPS entries.
        files.sort((first, second) -> second.getServerModified().compareTo(first.getServerModified()));
        return files;
    }

    // SCREEN (main thread) -------------------------------------------------------------------------

    /**
     * A tap closes the list and downloads that backup; closing the list any other way ends the
     * session.
     */
    private void showDialogBackups(List<FileMetadata> files) {
        // An empty folder ends with a message and a close button instead of an empty list.
        if (files.isEmpty()) {
            updateMessage(R.string.backup_none, true);
            return;
        }

        // Locale.US keeps the date digits ASCII whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<ModelFileBackup> listFiles = new ArrayList<>();
        for (FileMetadata file : files) {
            listFiles.add(new ModelFileBackup(file.getName(), dateFormat.format(file.getServerModified()),
                    backupManager.getFormat(file.getName()), file.getPathLower()));
        }

        final Dialog dialog = dialogBackups.buildList(R.string.backup_dropbox, "");
        ListView listView = dialog.findViewById(R.id.listBackups);
        listView.setAdapter(new AdapterFileBackup(this, listFiles, BackupManager.BACKUP_DROPBOX));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // fileChosen is set before dismiss, so the dismiss listener sees the choice.
            fileChosen = listFiles.get(position);
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            // Any dismiss without a tapped row leaves fileChosen null and ends the activity.
            if (fileChosen == null) {
                onBackPressed();
            } else {
                updateMessage(R.string.message_dropbox_02, false);
                textFileName.setText(fileChosen.getFileName());
                textFileName.setVisibility(View.VISIBLE);
                runTask(TASK_DOWNLOAD);
            }
        });
    }

    /**
     * The downloaded file is copied over the app database named "database", as DriveV3 does.
     */
    private void showDialogRestoreBackup(final File fileContainer) {
        final Dialog dialog = dialogBackups.showConfirmRestore();
        // Nothing is restored unless OK is tapped; the result of the copy is passed to
        // showRestored.
        dialog.findViewById(R.id.buttonOk).setOnClickListener(button -> {
            dialog.dismiss();
            dialogBackups.showRestored(backupManager.copyFile(fileContainer, getDatabasePath("database")));
        });
    }

    private void showFailure(String method, Exception e) {
        // The failing method's name comes first, e.g. "listFiles(): " plus the exception message,
        // and the text is both logged and shown.
        String error = method + "(): " + e.getMessage();
        Log.i(TAG, error);
        textMessage.setText(error);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    /**
     * true marks an end state (close button, no progress bar); false marks a job still running.
     */
    private void updateMessage(int message, boolean addCloseButton) {
        textMessage.setText(message);
        buttonClose.setVisibility(addCloseButton ? View.VISIBLE : View.GONE);
        progressAction.setVisibility(addCloseButton ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the file name and always ends in the end state with a close button.
     */
    private void updateMessage(int message, String filename) {
        textFileName.setText(filename);
        textFileName.setVisibility(View.VISIBLE);
        updateMessage(message, true);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Fades out instead of using the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The client calls https://host/...; its requests go to the Dropbox service under the app's
     * server instead.
     */
    private static class ServerRequestor extends StandardHttpRequestor {

        private final String host;
        private final String serviceUrl;

        ServerRequestor(String host, String serviceUrl) {
            super(Config.DEFAULT_INSTANCE);
            this.host = host;
            this.serviceUrl = serviceUrl;
        }

        @Override
        protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
            return super.prepRequest(url.replace("https://" + host + "/", serviceUrl), headers, streaming);
        }
    }
}
