/*
 * Sends the two mail requests through the inherited sendRequest and reads each reply with statusOK
 * and getString("message"), so the callback gets success and the server's message. sendFile
 * uploads the whole file as a multipart part, while sendPassword is a bodiless POST. On failure,
 * onSendFileError and onSendPasswordError both report false with the error's message.
 */
package mic.app.gastosdiarios.server;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.server.volley.VolleyMultipartRequest;

/**
 * The mail the server sends for the app, under "mail/" of the server URL: a backup file to an
 * e-mail (kept there among that e-mail's backups), and the password of that e-mail's backups
 * again. Errors go through FinishedErrorListener, codes 0 and 1.
 */
public class RequestMail extends Services {

    private String getUrl(String operation, String email) {
        return AppController.getInstance().getServerUrl() + "mail/" + operation + "?email=" + Uri.encode(email);
    }

    public void sendFile(String email, File file, OnFinished callback) {
        byte[] data;
        try {
            // The whole file is read into memory before the upload. If the read fails, the
            // callback gets false with the exception's message and no request is sent.
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            captureException("sendFile(): ", e);
            callback.onFinish(false, e.getMessage());
            return;
        }
        sendRequest(new VolleyMultipartRequest(getUrl("send_file", email), Collections.emptyMap(),
                Collections.singletonMap("file", new VolleyMultipartRequest.DataPart(file.getName(), data, "application/octet-stream")),
                response -> {
                    // A multipart reply comes back as raw bytes, so it is turned into JSON before
                    // statusOK and getString can read it.
                    JSONObject reply = toJSON(response.data);
                    callback.onFinish(statusOK(reply), getString("message", reply));
                },
                new FinishedErrorListener(callback, 0)));
    }

    public void sendPassword(String email, OnFinished callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getUrl("send_password", email), null,
                response -> callback.onFinish(statusOK(response), getString("message", response)),
                new FinishedErrorListener(callback, 1));
        // With caching off, each call sends a fresh POST instead of reusing a stored reply.
        request.setShouldCache(false);
        sendRequest(request);
    }

    public static void onSendFileError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }

    public static void onSendPasswordError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }
}
