/*
 * Volley calls parseNetworkResponse to wrap the raw body with its cache headers, then
 * deliverResponse hands those bytes to the listener given at construction; the reply is never read
 * as text or JSON.
 */
package mic.app.gastosdiarios.server.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A GET whose reply is a file: its bytes are handed over unchanged.
 */
public class BinaryRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public BinaryRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        // Not cached, so each download fetches the file again.
        setShouldCache(false);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
