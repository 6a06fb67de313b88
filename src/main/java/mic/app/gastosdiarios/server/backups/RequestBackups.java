/*
 * Every request is addressed by getUrl, which puts the install's id first in the query string. The
 * JSON requests go through send, which switches off caching, while the multipart upload goes
 * straight to sendRequest. On success, each callback gets statusOK, the server's message and,
 * where there is one, a payload: found, the backup list or the raw reply. On failure, the
 * two-argument adapters give getFileList an empty list and downloadBackup an empty JSONObject, so
 * those callbacks never get null.
 */
package mic.app.gastosdiarios.server.backups;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.server.FinishedErrorListener;
import mic.app.gastosdiarios.server.Services;
import mic.app.gastosdiarios.server.volley.VolleyMultipartRequest;
import mic.app.gastosdiarios.utils.Functions;

/**
 * The requests to the app's backup server, under "backups/" of the server URL. The user is this
 * install's id ("id_user", made on first use). Every reply is read with the Services readers; an
 * error goes through FinishedErrorListener (codes 2 to 5) or BackupErrorListener (mode 0) to the
 * static handlers below, which give the callback the error's message.
 */
public class RequestBackups extends Services {

    /**
     * Kept for uploadBackup, which needs it to build the JSON of the tables.
     */
    private final Context context;
    private final String idUser;

    public RequestBackups(Context context) {
        this.context = context;
        SharedPreferences preferences = new Functions(context).getSharedPreferences();
        String id = preferences.getString(KEY_ID_USER, "");
        // On the first construction the id is missing, so a random UUID is made and stored; later
        // constructions read the same value back. apply() updates the in-memory preferences at
        // once, so a second RequestBackups built right away sees the id.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID_USER, id).apply();
        }
        idUser = id;
    }

    /**
     * parameters is appended after the user pair, so it must start with "&". For example,
     * getUrl("download", "&" + KEY_ID_BACKUP + "=x") gives
     * ".../backups/download?KEY_ID_USER=<encoded id>&KEY_ID_BACKUP=x", with the keys' values
     * filled in.
     */
    private String getUrl(String operation, String parameters) {
        return AppController.getInstance().getServerUrl() + "backups/" + operation + "?" + KEY_ID_USER + "="
                + Uri.encode(idUser) + parameters;
    }

    protected void send(JsonObjectRequest request) {
        // Without the cache, repeated searches and listings always reflect the server's current
        // state.
        request.setShouldCache(false);
        sendRequest(request);
    }

    /**
     * found is true when the server keeps at least one backup of this user.
     */
    public void searchBackups(OnSearchFinished callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getUrl("search", ""), null,
                response -> callback.onFinish(statusOK(response), getString("message", response), found(response)),
                new BackupErrorListener(callback, 0));
        send(request);
    }

    public void getFileList(OnBackupFinished callback) {
        // On a network error the callback still gets a list, an empty one, together with false and
        // the error's message.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getUrl("list", ""), null,
                response -> callback.onFinish(statusOK(response), getString("message", response), getBackupList(response)),
                new FinishedErrorListener((success, message) -> callback.onFinish(success, message, new ArrayList<>()), 2));
        send(request);
    }

    /**
     * The entries of a reply's content: id, creation date and the device that made it.
     */
    public List<ModelFileBackup> getBackupList(JSONObject response) {
        List<ModelFileBackup> list = new ArrayList<>();
        // When the content array is empty, the loop does not run and an empty list is returned.
        JSONArray content = getArrayContent(response);
        for (int i = 0; i < content.length(); i++) {
            JSONObject backup = getJSON(i, content);
            // optBoolean gives false when "is_file" is absent or not a boolean.
            list.add(new ModelFileBackup(getString(KEY_ID_BACKUP, backup), getString(KEY_DATE_CREATION, backup),
                    getString(KEY_CREATED_IN, backup), backup.optBoolean("is_file")));
        }
        return list;
    }

    /**
     * Uploads the JSON of every table (CreateJsonBackup) as a new backup, by the user (automatic
     * false) or by the automatic backup.
     */
    public void uploadBackup(boolean automatic, OnFinished callback) {
        // The id is the local time, year to second, as 14 digits, so two uploads in the same
        // second share an id.
        String idBackup = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        JSONArray json = new CreateJsonBackup(context).getJsonDatabase(idBackup);
        Map<String, String> fields = new HashMap<>();
        fields.put(KEY_ID_BACKUP, idBackup);
        // This device's manufacturer and model, which getBackupList later reads back as the
        // created-in value.
        fields.put(KEY_CREATED_IN, Build.MANUFACTURER + " " + Build.MODEL);
        // Multipart fields are text, so the flag travels as "1" or "0".
        fields.put(KEY_AUTOMATIC, automatic ? "1" : "0");
        // The tables go as one UTF-8 JSON part named idBackup + ".json".
        Map<String, VolleyMultipartRequest.DataPart> files = Collections.singletonMap("backup",
                new VolleyMultipartRequest.DataPart(idBackup + ".json", json.toString().getBytes(StandardCharsets.UTF_8), "application/json"));
        sendRequest(new VolleyMultipartRequest(getUrl("upload", ""), fields, files,
                response -> {
                    JSONObject reply = toJSON(response.data);
                    callback.onFinish(statusOK(reply), getString("message", reply));
                },
                new FinishedErrorListener(callback, 3)));
    }

    /**
     * The reply's content holds the tables, as CreateJsonBackup made them.
     */
    public void downloadBackup(String idBackup, OnDownloadFinished callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                getUrl("download", "&" + KEY_ID_BACKUP + "=" + Uri.encode(idBackup)), null,
                response -> callback.onFinish(statusOK(response), getString("message", response), response),
                new FinishedErrorListener((success, message) -> callback.onFinish(success, message, new JSONObject()), 4));
        send(request);
    }

    public void deleteBackups(List<String> ids, OnFinished callback) {
        // The ids are joined with commas into one parameter, and the commas are then encoded as
        // %2C. An empty list sends an empty value.
        send(new JsonObjectRequest(Request.Method.POST,
                getUrl("delete", "&" + KEY_ID_BACKUP + "=" + Uri.encode(String.join(",", ids))), null,
                response -> callback.onFinish(statusOK(response), getString("message", response)),
                new FinishedErrorListener(callback, 5)));
    }

    public static void handleVolleyError(Services.OnSearchFinished callback, VolleyError error) {
        // A failed search reports found as false, together with the error's message.
        callback.onFinish(false, getMessage(error), false);
    }

    public static void onFileListError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }

    public static void onAutomaticBackupError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }

    public static void onDownloadError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }

    public static void onDeleteError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }
}
