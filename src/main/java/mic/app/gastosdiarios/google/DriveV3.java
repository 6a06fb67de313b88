/*
 * Signs in to Google with the drive.file scope, builds a Drive client, finds the app folder and
 * then runs the action named by the "drive_action" extra: upload a file, list backups for download
 * and restore, or upload an automatic backup and prune older automatic ones. Each Drive call is
 * asynchronous. Its success listener goes through a public static on… method to a private apply…
 * method, which starts the next step, so control runs sign-in, then folder lookup or creation,
 * then executeAction. Every failure goes to showFailure, which ends the chain. folderId,
 * driveService and listFiles are shared by all steps and are set in that order.
 */
package mic.app.gastosdiarios.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

public class DriveV3 extends Activity {

    private static final String TAG = "DRIVE_API_REST";
    /**
     * onActivityResult uses this code to pick out the result of the sign-in intent started in
     * signInGoogleDrive.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1001;

    private ProgressBar progressAction;
    private Button buttonClose;
    private TextView textEmail, textMessage, textFileName;

    /**
     * setListFiles only appends to this list, and cleanBackupFolder sorts it newest first. The
     * dialog's adapter and click handler index this same list, so a clicked position maps straight
     * to an entry.
     */
    private final List<ModelFileBackup> listFiles = new ArrayList<>();

    private BackupManager backupManager;
    private CustomDialog customDialog;
    private Drive driveClient;
    private DriveService driveService;
    private Context context;

    private int driveAction;
    private String fileName, fileSource, folderId, folderAppName, email;
    /**
     * The sign-in screen covers this activity, and onResume runs again when it returns, so this
     * flag keeps sign-in from being started a second time.
     */
    private boolean isFirstOpen = true;

    // driveAction
    public static final int UPLOAD_FILE = 0;
    public static final int GET_FILE_LIST = 2;
    /**
     * Passed to BackupManager.saveBackupDate and AdapterFileBackup, not compared with driveAction;
     * it has the same value as GET_FILE_LIST.
     */
    private static final int BACKUP_DRIVE = 2;
    public static final int UPLOAD_AUTOMATIC_BACKUP = 3;

    /**
     * Reads the Drive file name, the local source path and the action from the intent, and shows
     * the progress layout. The close button stays hidden until a message ends the session.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);

        context = this;
        backupManager = new BackupManager(this);
        customDialog = new CustomDialog(this);

        Intent intent = getIntent();
        fileName = intent.getStringExtra("file_drive");
        fileSource = intent.getStringExtra("file_path");
        // A missing action extra gives 9, which no case in executeAction matches, so the activity
        // logs it and closes once the folder step is done.
        driveAction = intent.getIntExtra("drive_action", 9);

        // The app name is both the Drive folder name searched for or created and the application
        // name given to the Drive client.
        folderAppName = context.getString(R.string.app_name);

        ImageView logoImage = findViewById(R.id.imageLogo);
        TextView textTitle = findViewById(R.id.textTitle);

        logoImage.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.drive);

        progressAction = findViewById(R.id.progressAction);
        textEmail = findViewById(R.id.textEmail);
        textMessage = findViewById(R.id.textMessage);
        textFileName = findViewById(R.id.textFileName);

        textMessage.setText(R.string.message_progress_07);

        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(button -> onCloseClicked(this, button));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFirstOpen) {
            signInGoogleDrive();
            isFirstOpen = false;
        }
    }

    /**
     * Asks for the email and the DRIVE_FILE scope only, so this client can reach just the files it
     * creates or opens. The result comes back through onActivityResult with REQUEST_CODE_SIGN_IN.
     */
    private void signInGoogleDrive() {
        logMessage("signInGoogleDrive()");

        GoogleSignInOptions signInOptions =
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .requestEmail()
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        Intent signInIntent = client.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public final void onActivityResult(
        int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            logMessage("REQUEST_CODE_SIGN_IN");

            // A cancelled sign-in or missing result data ends here with the authentication error
            // and the close button, and no Drive call is made.
            if (
                resultCode == RESULT_OK &&
                resultData != null) {
                logMessage("Signed in successfully!");
                handleSignInResult(resultData);
            } else {
                logMessage("resultCode: " + resultCode);
                updateMessage(R.string.message_authentication_error, true);
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    private void handleSignInResult(Intent result) {
        // Reading the account from the intent is itself asynchronous. On success it goes on to
        // handleSignInAccount, and on failure it shows the error labelled with this method's name.
        GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener(googleAccount ->
                onSignInAccountReceived(this, googleAccount))
            .addOnFailureListener(failureListener("handleSignInResult"));
    }

    public static void onSignInAccountReceived(DriveV3 activity, GoogleSignInAccount account) {
        activity.handleSignInAccount(account);
    }

    // DRIVE BASICS ---------------------------------------------------------------------------------

    private void searchAppFolder() {
        logMessage("searchAppFolder()");

        // The folder listing from driveService goes to applyAppFolderList, which chooses between
        // rename, use and create.
        driveService.queryFolders()
            .addOnSuccessListener(fileList ->
                onAppFolderListed(this, fileList))
            .addOnFailureListener(failureListener("searchAppFolder"));
    }

    public static void onAppFolderListed(DriveV3 activity, FileList fileList) {
        activity.applyAppFolderList(fileList);
    }

    /**
     * The first folder that matches either name wins because of the breaks. The old name leads to
     * a rename before the action runs. The current name runs the action at once with
     * appFolderExists true. For example, a listing whose first match is the app name sets folderId
     * and lists or uploads straight away.
     */
    private void applyAppFolderList(FileList fileList) {
        String name;
        String folderOldName = context.getString(R.string.app_folder_old);

        for (File file : fileList.getFiles()) {
            name = file.getName();
            logMessage("Folder: " + name + " -> " + file.getId());

            if (folderOldName.equals(name)) {
                folderId = file.getId();
                renameAppFolder();
                break;
            } else if (
                folderAppName.equals(name)) {
                folderId = file.getId();
                executeAction(true);
                break;
            }
        }

        // folderId is only set by a match above, so null means neither name was found and a new
        // folder is needed.
        if (folderId == null) {
            createAppFolder();
        }
    }

    private void createAppFolder() {
        logMessage("createAppFolder()");

        driveService.createFolder(folderAppName)
            .addOnSuccessListener(fileId ->
                onAppFolderCreated(this, fileId)).
            addOnFailureListener(failureListener("createAppFolder"));
    }

    public static void onAppFolderCreated(DriveV3 activity, String fileId) {
        activity.applyAppFolderCreated(fileId);
    }

    /**
     * A folder that was just created holds no backups, so the action runs with appFolderExists
     * false.
     */
    private void applyAppFolderCreated(String fileId) {
        folderId = fileId;
        logMessage("Folder was created successfully!");

        executeAction(false);
    }

    private void renameAppFolder() {
        logMessage("renameAppFolder()");

        driveService.renameFolder(folderId, folderAppName)
            .addOnSuccessListener(fileId ->
                onAppFolderRenamed(this, fileId))
            .addOnFailureListener(failureListener("renameAppFolder"));
    }

    public static void onAppFolderRenamed(DriveV3 activity, String fileId) {
        activity.applyRenamedFolder(fileId);
    }

    /**
     * The id returned by the rename replaces folderId. As with a new folder, executeAction gets
     * false, so a listing request shows message_drive_10 instead of a list.
     */
    private void applyRenamedFolder(String fileId) {
        folderId = fileId;
        logMessage("Folder was renamed successfully!");

        executeAction(false);
    }

    private void searchFileOnFolder() {
        logMessage("searchFileOnFolder() -> " + fileName);

        // The listing for folderId goes to applyFileSearch, which decides between overwrite and
        // create by name.
        driveService.queryFiles(folderId)
            .addOnSuccessListener(fileList ->
                onFileSearchResults(this, fileList))
            .addOnFailureListener(failureListener("searchFileOnFolder"));
    }

    public static void onFileSearchResults(DriveV3 activity, FileList fileList) {
        activity.applyFileSearch(fileList);
    }

    /**
     * When a file with exactly fileName exists, it is updated in place, so repeated uploads under
     * one name keep one copy. Otherwise a new file is created. For an automatic upload, the same
     * listing is also passed to setListFiles for pruning, which runs alongside the upload.
     */
    private void applyFileSearch(FileList fileList) {
        String fileId = null;

        for (File file : fileList.getFiles()) {
            logMessage("file: " + file.getName());
            if (fileName.equals(file.getName())) {
                fileId = file.getId();
                break;
            }
        }

        if (fileId != null) {
            overwriteFileInFolder(fileId);
        } else {
            newFileInFolder();
        }

        // This listing is taken before the upload finishes, so the file being uploaded is counted
        // in the cleanup only if a file with that name was already there.
        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
            setListFiles(fileList);
        }
    }

    private void overwriteFileInFolder(String fileId) {
        logMessage("overwriteFileInFolder()");

        driveService.updateFile(fileName, fileSource, folderId, fileId)
            .addOnSuccessListener(newFileId ->
                onFileOverwritten(this, newFileId))
            .addOnFailureListener(failureListener("overwriteFileInFolder"));
    }

    public static void onFileOverwritten(DriveV3 activity, String newFileId) {
        activity.applyOverwrite(newFileId);
    }

    /**
     * Shows the uploaded message with the close button. An automatic upload also records the
     * backup date and closes the activity without waiting for the user.
     */
    private void applyOverwrite(String id) {
        logMessage(fileName + " was updated!");
        updateMessage(R.string.message_file_uploaded, fileName);

        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
            backupManager.saveBackupDate(BACKUP_DRIVE);
            logMessage("Session is over...");
            onBackPressed();
        }
    }

    private void newFileInFolder() {
        logMessage("newFileOnFolder()");

        driveService.createFile(fileName, fileSource, folderId)
            .addOnSuccessListener(fileId ->
                onFileCreated(this, fileId))
            .addOnFailureListener(failureListener("newFileOnFolder"));
    }

    public static void onFileCreated(DriveV3 activity, String fileId) {
        activity.applyNewFile(fileId);
    }

    /**
     * Ends the same way as applyOverwrite: a manual upload waits for the close button, and an
     * automatic one saves the date and finishes.
     */
    private void applyNewFile(String fileId) {
        logMessage(fileName + " was created!");
        updateMessage(R.string.message_file_uploaded, fileName);

        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
            backupManager.saveBackupDate(BACKUP_DRIVE);
            logMessage("Session is over...");
            onBackPressed();
        }
    }

    /**
     * The result of each deletion is only logged, and a failure is shown through showFailure under
     * the label "deleteFile".
     */
    private void delete(String name, String fileId) {
        driveService.deleteFile(fileId)
            .addOnSuccessListener(result ->
                DriveV3.onFileDeleted(this, name, result))
            .addOnFailureListener(failureListener("deleteFile"));
    }

    public static void onFileDeleted(DriveV3 activity, String filename, Void result) {
        activity.logFileDeleted(filename, result);
    }

    private void logFileDeleted(String filename, Void result) {
        logMessage(filename + " file was deleted!");
    }

    // OPERATIONS -----------------------------------------------------------------------------------

    // DriveAction
    private void executeAction(boolean appFolderExists) {
        // appFolderExists only matters for GET_FILE_LIST. Both upload actions look the file up by
        // name whether or not the folder was just made.
        switch (driveAction) {
            case UPLOAD_FILE:
                logMessage("UPLOAD_FILE");
                // false keeps the spinner showing and the close button hidden while the upload
                // runs. The automatic case leaves the current message as it is.
                updateMessage(R.string.message_dropbox_01, false);
                searchFileOnFolder();
                break;
            case GET_FILE_LIST:
                logMessage("GET_FILE_LIST");

                if (appFolderExists) {
                    createListFromAppFolder();
                } else {
                    updateMessage(R.string.message_drive_10, true);
                }
                break;
            case UPLOAD_AUTOMATIC_BACKUP:
                logMessage("UPLOAD_AUTOMATIC_BACKUP");
                searchFileOnFolder();
                break;
            // This also covers the default of 9 from a missing extra, so the activity closes
            // without touching any files.
            default:
                logMessage("Unrecognized action: " + driveAction);
                logMessage("Session is over...");
                onBackPressed();
                break;
        }
    }

    private void createListFromAppFolder() {
        logMessage("createListFromAppFolder()");

        driveService.queryFiles(folderId)
            .addOnSuccessListener(fileList ->
                onBackupListLoaded(this, fileList))
            .addOnFailureListener(failureListener("createListFromAppFolder"));
    }

    public static void onBackupListLoaded(DriveV3 activity, FileList fileList) {
        activity.applyBackupList(fileList);
    }

    /**
     * setListFiles has already sorted listFiles by the time the dialog is built, so backups appear
     * newest first.
     */
    private void applyBackupList(FileList fileList) {
        setListFiles(fileList);
        showDialogBackups();

        logMessage("Backup list has items: " + listFiles.size());
    }

    // BACKUP CLEANER -------------------------------------------------------------------------------

    private void cleanBackupFolder() {
        // Indices 0 to 7 after sorting are always kept. For example, with 11 backups listed during
        // an automatic upload, only indices 8, 9 and 10 are candidates, and of those only the ones
        // whose format is the automatic label are deleted. During a manual listing the loop
        // deletes nothing.
        logMessage("cleanBackupFolder()");

        sortListFiles();

        for (int i = 0; i < listFiles.size(); i++) {
            ModelFileBackup file = listFiles.get(i);
            String filename = file.getFileName();
            String fileId = file.getFileId();
            String fileType = file.getFileFormat();
            String automaticText = context.getString(R.string.automatic);

            // the newest eight backups are kept, older automatic ones are deleted
            if (i > 7) {
                Log.i(TAG, "name: " + filename + ", format: " + fileType);
                // Beyond index 7, only entries whose format equals the localized "automatic" text
                // are deleted, and only by an automatic upload; user backups are never removed here.
                if (fileType.equals(automaticText) && driveAction == UPLOAD_AUTOMATIC_BACKUP) {
                    delete(filename, fileId);
                }
            }
        }
    }

    private void sortListFiles() {
        // The order is lexical on the date text that getDate extracts, ignoring case. An ascending
        // sort followed by a reverse gives descending order, so the newest entry is at index 0.
        Comparator<ModelFileBackup> compareByDate = (first, second) ->
            first.getFileDate().compareToIgnoreCase(second.getFileDate());

        Collections.sort(listFiles, compareByDate);
        Collections.reverse(listFiles);
    }

    // LISTENERS ------------------------------------------------------------------------------------

    private OnFailureListener failureListener(String method) {
        // Each asynchronous call gets its own listener labelled with the caller's name, so the
        // message shows where the chain stopped, as in "searchAppFolder(): " followed by the
        // exception message.
        return e -> onFolderFailure(this, method, e);
    }

    public static void onFolderFailure(DriveV3 activity, String method, Exception e) {
        activity.showFailure(method, e);
    }

    /**
     * A failure shows the close button and hides the spinner, and no later step runs.
     */
    private void showFailure(String method, Exception e) {
        String error = method + "(): " + e.getMessage();
        logMessage(error);
        textMessage.setText(error);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    // OTHERS ---------------------------------------------------------------------------------------

    private void showDialogBackups() {
        // The delete-all button is disabled when the list is empty and hidden in every case.
        // Closing the dialog with its button or dismissing it any other way both finish the
        // activity.
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_backups, true);

        TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);
        final TextView textEmail = customDialog.setTextDialog(R.id.textEmail);
        final ListView listView = customDialog.setListViewDialog(R.id.listBackups, 1);
        View buttonDeleteAll = customDialog.setButtonDialog(R.id.buttonDeleteAll);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        if (listFiles.isEmpty()) {
            buttonDeleteAll.setEnabled(false);
        }

        titleDialog.setText(R.string.drive);
        textEmail.setText(email);

        buttonDeleteAll.setVisibility(View.INVISIBLE);

        AdapterFileBackup adapterFileBackup = new AdapterFileBackup(context, listFiles, BACKUP_DRIVE);
        listView.setAdapter(adapterFileBackup);
        // Tapping a backup downloads it by id and then offers to restore it.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ModelFileBackup backup = listFiles.get(position);
            startDownload(backup.getFileName(), backup.getFileId());
        });

        buttonClose.setOnClickListener(button -> {
            logMessage("Session is over...");
            dialog.dismiss();
            onBackPressed();
        });

        dialog.setOnDismissListener((dialogInterface) -> {
            logMessage("Session is over...");
            dialog.dismiss();
            onBackPressed();
        });
    }

    /**
     * OK replaces the app database with the downloaded file through restore. Cancel only closes
     * the prompt, and the downloaded file stays in its container.
     */
    private void showDialogRestoreBackup(final java.io.File fileContainer) {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_04);

        buttonOk.setOnClickListener(button -> {
            dialog.dismiss();
            restore(fileContainer);
        });

        buttonCancel.setOnClickListener((v) -> dialog.dismiss());
    }

    /**
     * backupManager picks the local file to download into from the backup's name. When the
     * download succeeds, the progress dialog is closed, the finished message is shown and the
     * restore prompt opens.
     */
    private void startDownload(final String filename, final String fileId) {
        logMessage("startDownload() -> " + filename);

        final Dialog dialog = showDialogDownloading();
        final java.io.File fileContainer = backupManager.getFileContainer(filename);

        driveService.downloadFile(fileContainer, fileId)
            .addOnSuccessListener(result -> {
                logMessage("Download finished!");
                dialog.dismiss();
                updateMessage(R.string.message_file_downloaded, filename);

                showDialogRestoreBackup(fileContainer);
            })
            .addOnFailureListener(failureListener("startDownload"));
    }

    private Dialog showDialogDownloading() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connection);
        dialog.setCancelable(true);
        dialog.show();

        ImageView logoImage = dialog.findViewById(R.id.imageLogo);
        TextView textTitle = dialog.findViewById(R.id.textTitle);
        logoImage.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.drive);

        // These assignments point the activity's progressAction, textMessage, textFileName and
        // buttonClose fields at the dialog's views. After this, updateMessage and showFailure
        // write to this dialog, not to the activity's own layout.
        progressAction = dialog.findViewById(R.id.progressAction);
        textMessage = dialog.findViewById(R.id.textMessage);
        textFileName = dialog.findViewById(R.id.textFileName);
        textMessage.setText(R.string.message_dropbox_02);

        buttonClose = dialog.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(view -> dialog.dismiss());

        return dialog;
    }

    /**
     * Only names ending in db, sqlite or string are kept. For example, "database.sqlite" is kept
     * with the user sqlite type and no date, because its length matches neither date pattern.
     * Every call ends by running the cleaner on the whole list.
     */
    private void setListFiles(FileList fileList) {
        String name, date, type, extension;

        for (File file : fileList.getFiles()) {
            name = file.getName();
            date = getDate(name);
            type = getType(name);
            extension = getExtension(name);

            if (extension.equals("db") ||
                extension.equals("sqlite") ||
                extension.equals("string")) {
                listFiles.add(new ModelFileBackup(
                    name, date, type, file.getId()));
            }
        }

        // The cleaner sorts every listing, newest first, but deletes only for an automatic upload:
        // the restore list shows every backup it found, so each one can be downloaded.
        cleanBackupFolder();
    }

    public static void onCloseClicked(DriveV3 activity, View view) {
        activity.closeSession(view);
    }

    private void closeSession(View view) {
        logMessage("Session is over...");
        onBackPressed();
    }

    private void logMessage(String message) {
        Log.i(TAG, message);
    }

    /**
     * true marks a final state, with the close button shown and the spinner hidden. false means
     * work is still going on.
     */
    private void updateMessage(final int message, boolean addCloseButton) {
        textMessage.setText(message);

        if (addCloseButton) {
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        } else {
            buttonClose.setVisibility(View.GONE);
            progressAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing a file name always marks a final state, so the close button is shown and the spinner
     * hidden.
     */
    private void updateMessage(final int message, final String filename) {
        textMessage.setText(message);
        textFileName.setText(filename);
        textFileName.setVisibility(View.VISIBLE);

        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    /**
     * The target is the path Android gives for the database named "database". The result of
     * backupManager's copy picks between the information dialog naming the file and the attention
     * dialog.
     */
    private void restore(java.io.File fileSource) {
        java.io.File fileDestination = new java.io.File(context.getDatabasePath("database").toString());
        boolean copied = backupManager.copyFile(fileSource, fileDestination);

        if (copied) {
            customDialog.showDialog(R.string.message_information_02,
                fileSource.getName(), R.layout.dialog_information);
        } else {
            customDialog.showDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Every path that ends the session comes through here, so each exit uses the same fade
        // transition.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * driveService is built only here, so no Drive call can run before sign-in completes. The
     * email is shown, saved under "backup_email" in shared preferences and used by the credential
     * with the DRIVE_FILE scope. The Drive client uses the NetHttpTransport and Jackson JSON
     * libraries.
     */
    private void handleSignInAccount(GoogleSignInAccount account) {
        email = account.getEmail();
        textEmail.setText(email);
        logMessage("Signed in as: " + email);

        Functions functions = new Functions(context);
        functions.getSharedPreferences().edit()
            .putString("backup_email", account.getEmail()).apply();

        GoogleAccountCredential credential =
            GoogleAccountCredential.usingOAuth2(
                this, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());

        driveClient = new Drive.Builder(
            new NetHttpTransport(),
            JacksonFactory.getDefaultInstance(),
            credential)
            .setApplicationName(folderAppName)
            .build();

        driveService = new DriveService(driveClient);
        searchAppFolder();
    }

    /**
     * Only two name shapes carry a date: 22 characters ending in db, or 26 characters ending in
     * sqlite. For either shape, the 10 characters at indices 9 through 18 are taken as the date.
     */
    private String getDate(String title) {
        String date = "";

        if (title != null) {
            if ((title.length() == 22) &&
                (getExtension(title).equals("db"))) {
                date = title.substring(9, 19);
            } else if (
                (title.length() == 26) &&
                    (getExtension(title).equals("sqlite"))) {
                date = title.substring(9, 19);
            }
        }

        return date;
    }

    /**
     * A 26-character sqlite name gets the automatic label, the only type cleanBackupFolder
     * deletes. "database.sqlite" gets the user label, and any other name is used as its own type,
     * so db and string backups are never pruned.
     */
    private String getType(String title) {
        String type = title;

        if (title != null) {
            if (title.equals("database.sqlite")) {
                type = context.getString(R.string.user) + " sqlite";
            } else if (
                (title.length() == 26) &&
                    (getExtension(title).equals("sqlite"))) {
                type = context.getString(R.string.automatic);
            }
        }

        return type;
    }

    /**
     * Returns the text after the last dot. For example, "a.b.db" gives "db". A name with no dot
     * gives lastIndexOf -1, then index 0, so the whole name is returned.
     */
    private String getExtension(String title) {
        return title.substring(
            title.lastIndexOf(".") + 1,
            title.length());
    }
}
