/*
 * A POST request that sends a prepared string body and parses the UTF-8 reply into an org.json
 * JSONObject for its listener. An optional cookie set with setSendCookie is the only header it
 * adds, and each instance keeps one retry policy with a 15 second timeout.
 */
package ixnozo.org.evaluationsystem.plapp.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyJsonRequest extends JsonRequest<JSONObject> {

    private String mHeader;
    /**
     * Returned as is by getHeaders; it stays empty until setSendCookie puts a Cookie entry, and a
     * later call replaces that entry.
     */
    private Map<String, String> sendHeader = new HashMap<>(1);
    private Response.Listener<JSONObject> mListener;

    /**
     * 设置超时的时间  15s
     */
    public static final int JSON_REQUEST_TIMEOUT_MS = 15000;

    /**
     * One policy for the request's life, so the retries it counts reach their limit
     */
    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(JSON_REQUEST_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT );

    public VolleyJsonRequest(String url, String requestBody, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // requestBody is sent unchanged and JsonRequest labels it as JSON, so the caller has to
        // serialize it beforehand.
        super(Method.POST, url, requestBody, listener, errorListener);
        this.mListener = listener;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject resultJsonObject;
        try {
            String jsonString = new String(response.data , "utf-8");
            Log.d("tag", "response: "+jsonString);
            // Any body that is not a JSON object, such as an array or empty text, throws
            // JSONException and becomes a ParseError.
            resultJsonObject = new JSONObject(jsonString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
        return Response.success(resultJsonObject,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return sendHeader;
    }

    /**
     * Call this before the request is queued so the header is present when Volley reads
     * getHeaders.
     */
    public void setSendCookie(String cookie) {
        sendHeader.put("Cookie", cookie);
    }


}
