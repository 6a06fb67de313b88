/*
 * Holds shared plumbing for the server request classes. Every sendRequest overload hands a Volley
 * request to the queue of the AppController singleton, and the helper methods read fields from
 * JSON replies. The JSON helpers never throw. On a missing or mistyped key they log the failure
 * and return false, an empty string, or a new empty JSONObject or JSONArray, so callers cannot
 * tell an absent value from an empty one. The key-name constants and the callback interfaces at
 * the end fix the shapes that requests and their callers exchange.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.server.volley.BinaryRequest;
import mic.app.gastosdiarios.server.volley.VolleyMultipartRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

    /**
     * Log tag for every message this class writes, including those from the static helpers.
     */
    public static final String TAG = "SERVER_RESPONSE";

    /**
     * Request codes, with no value 1. FinishedErrorListener reads its own requestCode separately;
     * there, 4 selects RequestBackups.onDownloadError.
     */
    public static final int UPLOAD_FILE = 0;
    public static final int GET_FILE_LIST = 2;
    public static final int UPLOAD_AUTOMATIC_BACKUP = 3;
    public static final int SEND_EMAIL_PASSWORD = 4;
    public static final int SEND_EMAIL_FILE = 5;

    /**
     * Each value is the literal key string; KEY_NAME and KEY_NAME2 differ, being name and
     * key_name.
     */
    public static final String BACKUP_PREFERENCES = "backup_preferences";
    public static final String BACKUP_ACCOUNTS = "backup_accounts";
    public static final String BACKUP_CURRENCIES = "backup_currencies";
    public static final String BACKUP_CATEGORIES = "backup_categories";
    public static final String BACKUP_MOVEMENTS = "backup_movements";
    public static final String BACKUP_BUDGETS = "backup_budgets";
    public static final String BACKUP_CARDVIEWS = "backup_cardviews";
    public static final String BACKUP_AUTOMATICS = "backup_automatics";
    public static final String BACKUP_EXTRAS = "backup_extras";
    public static final String KEY_ID_EXTRA = "id_extra";
    public static final String KEY_EACH = "each_number";
    public static final String KEY_REPEAT = "repeat_number";
    public static final String KEY_DATE_INITIAL = "initial_date";
    public static final String KEY_DATE_FINAL = "final_date";
    public static final String KEY_AUTOMATIC = "automatic";
    public static final String KEY_DATE_NEXT = "next_date";
    public static final String KEY_ID_ACCOUNT = "id_account";
    public static final String KEY_ID_CATEGORY = "id_category";
    public static final String KEY_SHOW = "show_card";
    public static final String KEY_POSITIVE = "positive_limit";
    public static final String KEY_NEGATIVE = "negative_limit";
    public static final String KEY_BALANCE_FINAL = "final_balance";
    public static final String KEY_ID_OPERATION = "id_operation";
    public static final String KEY_ID_USER = "id_user";
    public static final String KEY_ID_BACKUP = "id_backup";
    public static final String KEY_CODE = "operation_code";
    public static final String KEY_DATE = "date_record";
    public static final String KEY_TIME = "time_record";
    public static final String KEY_DATE_CREATION = "date_creation";
    public static final String KEY_CREATED_IN = "created_in";
    public static final String KEY_NAME = "name";
    public static final String KEY_ICON = "icon_name";
    public static final String KEY_NAME2 = "key_name";


    /**
     * None of the overloads keeps the request or starts it itself; delivery depends entirely on
     * the singleton's queue.
     */
    public void sendRequest(ImageRequest imageRequest) {
        AppController.getInstance().addToRequestQueue(imageRequest);
    }


    public void sendRequest(BinaryRequest binaryRequest) {
        AppController.getInstance().addToRequestQueue(binaryRequest);
    }


    public void sendRequest(JsonObjectRequest jsonObjectRequest) {
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    public void sendRequest(VolleyMultipartRequest multipartRequest) {
        AppController.getInstance().addToRequestQueue(multipartRequest);
    }


    /**
     * Writes data into FileManager's temporary folder, replacing any existing file with that name.
     * Try-with-resources closes the stream even when write fails, and an IOException is only
     * logged, so the caller gets no failure signal.
     */
    public void writeToFile(Context mContext, String file_name, byte[] data) {
        Log.i(TAG, "writeToFile()");
        try {
            FileManager mFileManager = new FileManager(mContext);
            File folder = mFileManager.getFolderTemporary();
            File file = new File(folder, file_name);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(data);
            }
        } catch (IOException e) {
            captureException("File write failed: ", e);
        }
    }


    /**
     * Accepts found as either integer 1 or boolean true. Any other integer, a string, or a missing
     * key yields false; the missing key is logged as a JSONException first.
     */
    public boolean found(JSONObject response) {
        String key_found = "found";
        try {
            // Each branch re-reads the key. A Long or Double value such as 1.0 matches neither
            // branch and gives false.
            if (response.get(key_found) instanceof Integer)
                return response.getInt(key_found) == 1;

            if (response.get(key_found) instanceof Boolean)
                return response.getBoolean(key_found);

        } catch (JSONException e) {
            Log.e(TAG, "found(): ", e);
        }
        return false;
    }


    public boolean statusOK(JSONObject response) {
        String key_status = "status";
        try {
            // getInt also converts doubles and numeric strings, so status "1" or 1.0 counts as OK.
            // A missing or non-numeric status is logged and gives false.
            return response.getInt(key_status) == 1;
        } catch (JSONException e) {
            captureException("status(): ", e);
        }
        return false;
    }


    public boolean success(JSONObject response) {
        String key_success = "success";
        try {
            // getBoolean accepts true or false, or those words as strings in any letter case. A
            // number such as 1 throws, so the result is false.
            return response.getBoolean(key_success);
        } catch (JSONException e) {
            captureException("success(): ", e);
        }
        return false;
    }


    /**
     * The same content key is read as an object in getObjectContent. Asking for the wrong shape is
     * logged and returns an empty container, never null.
     */
    public JSONArray getArrayContent(JSONObject object) {
        String key_content = "content";
        try {
            return object.getJSONArray(key_content);
        } catch (JSONException e) {
            captureException("getContent(): ", e);
        }
        return new JSONArray();
    }


    public JSONObject getObjectContent(JSONObject object) {
        String key_content = "content";
        try {
            return object.getJSONObject(key_content);
        } catch (JSONException e) {
            captureException("getContent(): ", e);
        }
        return new JSONObject();
    }


    /**
     * Mirrors getArrayContent for the data key, so asking for the wrong shape also returns an
     * empty array rather than null.
     */
    public JSONArray getArrayData(JSONObject object) {
        String key_data = "data";
        try {
            return object.getJSONArray(key_data);
        } catch (JSONException e) {
            captureException("getArrayData(): ", e);
        }
        return new JSONArray();
    }


    public JSONObject getObjectData(JSONObject object) {
        String key_data = "data";
        try {
            return object.getJSONObject(key_data);
        } catch (JSONException e) {
            captureException("getObjectData(): ", e);
        }
        return new JSONObject();
    }


    /**
     * An index outside 0 to length minus 1, or an element that is not an object, is logged and
     * returns an empty object, so loops over array.length() never see null.
     */
    public JSONObject getJSON(int index, JSONArray array) {
        try {
            return array.getJSONObject(index);
        } catch (JSONException e) {
            captureException("getJSON(): ", e);
        }
        return new JSONObject();
    }


    /**
     * Non-string values come back as text, so the number 5 returns "5". A missing key is logged
     * and returns an empty string.
     */
    public String getString(String key, JSONObject object) {
        try {
            return object.getString(key);
        } catch (JSONException e) {
            captureException("getString(): ", e);
        }
        return "";
    }


    /**
     * put overwrites any existing value under the same key. A failure is only logged.
     */
    public void insert(String key, String value, JSONObject object) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            captureException("Failed to insert: " + value + " in key: " + key, e);
        }
    }


    /**
     * Logs the message and the exception's text at error level, without a stack trace, and does
     * not rethrow.
     */
    public static void captureException(String message, Exception e) {
        Log.e(TAG, message + ": " + e.getMessage());
    }


    /**
     * Decodes data as UTF-8 and parses it as an object. Malformed text, or JSON whose top level is
     * not an object such as an array, yields an empty object.
     */
    public static JSONObject toJSON(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            captureException("toJSON(): ", e);
            return new JSONObject();
        }
    }

    /**
     * The message the server sent with the error, else Volley's own.
     */
    public static String getMessage(VolleyError error) {
        String message = null;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // A body of {"message":"Not found"} yields Not found. A body without that key, or one
            // that is not JSON, leaves message null and falls through to Volley's text.
            message = toJSON(error.networkResponse.data).optString("message", null);
        }
        if (message == null) {
            // getMessage can be null, so toString ensures the result is never null.
            message = error.getMessage() != null ? error.getMessage() : error.toString();
        }
        Log.e(TAG, "error: " + message);
        return message;
    }


    /**
     * The parameters of these callbacks are boxed Booleans, so an implementation that unboxes them
     * fails with a NullPointerException if a caller passes null.
     */
    public interface OnSearchFinished {
        void onFinish(Boolean success, String message, Boolean found);
    }


    public interface OnBackupFinished {
        void onFinish(Boolean success, String message, List<ModelFileBackup> backupList);
    }


    public interface OnDownloadFinished {
        void onFinish(Boolean success, String message, JSONObject JSON);
    }


    public interface OnFinished {
        void onFinish(Boolean success, String message);
    }


    public interface OnProcessEnd {
        void onEnd();
    }

}
