/*
 * Volley reads getBodyContentType and getBody when it sends the request; both use the same
 * boundary, so the header and the body agree. getBody writes every text field, then every file
 * part, then the closing boundary, and the unparsed NetworkResponse goes to the listener.
 */
package mic.app.gastosdiarios.server.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: text fields and files (DataPart). The reply is handed over as it came,
 * for the caller to read. A timed-out upload is not sent again, so the server never gets it twice.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";

    /**
     * Built from the current time in milliseconds when the request is made; the parts are split by
     * this string, so field values and file bytes must not contain it.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Map<String, String> fields;
    private final Map<String, DataPart> files;
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(String url, Map<String, String> fields, Map<String, DataPart> files,
                                  Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.fields = fields;
        this.files = files;
        this.listener = listener;
        setShouldCache(false);
        // A 30000 ms timeout with zero retries.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Each field part is a boundary line, a Content-Disposition with the field name, a
                // blank line, then the value.
                write(out, "--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + field.getKey() + "\""
                        + LINE_END + LINE_END + field.getValue() + LINE_END);
            }
            for (Map.Entry<String, DataPart> file : files.entrySet()) {
                DataPart part = file.getValue();
                write(out, "--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + part.fileName + "\"" + LINE_END + "Content-Type: " + part.type + LINE_END + LINE_END);
                // File bytes are written raw between the part headers and the closing line end.
                out.write(part.content);
                write(out, LINE_END);
            }
            // The closing boundary carries two trailing dashes, which ends the body.
            write(out, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            // A write error gives a null body rather than a partial one.
            return null;
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: the name sent in the filename attribute, its bytes and its Content-Type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
