/*
 * A Volley request that decodes the UTF-8 response body with Gson into the class given at
 * construction and hands the object to the success listener on delivery. The constructor that
 * takes a params map makes a POST whose form fields come from that map; the one without it makes a
 * GET. Decoding errors become a ParseError, which Volley routes to the error listener instead.
 */
package ixnozo.org.evaluationsystem.plapp.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class VolleyJavaBeanRequest<T> extends Request<T> {

    private Response.Listener<T> mListener;
    /**
     * Target type for Gson; its fields must match the JSON keys for their values to be filled.
     */
    private Class<T> mClazz;
    private Map<String, String> mParams;
    
    public VolleyJavaBeanRequest(int method, String url, Response.Listener<T> listener,
                                 Response.ErrorListener errorListener, Class<T> clazz) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.mClazz = clazz;
    }

    public VolleyJavaBeanRequest(String url, Response.Listener<T> listener,
                                 Response.ErrorListener errorListener, Class<T> clazz){
        this(Method.GET, url, listener, errorListener, clazz);
    }


    public VolleyJavaBeanRequest(String url, Map<String, String> params, Response.Listener<T> listener,
                                 Response.ErrorListener errorListener, Class<T> clazz){
        this(Method.POST, url, listener, errorListener, clazz);
        // Volley calls getParams to build the form-encoded body of POST requests.
        this.mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return this.mParams;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Gson gson = new Gson();
        T result = null;
        try {
            String jsonString = new String(response.data, "utf-8");
            Log.d("volley res:",jsonString);
            // If the body is the text null, Gson returns null, which is delivered as a success
            // carrying a null object.
            result = gson.fromJson(jsonString, mClazz);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
        // Cache headers are parsed from the reply so Volley can store it under its usual cache
        // rules.
        return Response.success(
                result,
                HttpHeaderParser.parseCacheHeaders(response)
        );
    }
}
