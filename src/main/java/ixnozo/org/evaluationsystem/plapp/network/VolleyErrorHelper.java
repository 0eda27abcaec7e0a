/*
 * Maps a Volley error to a message for the user by checking its type in a fixed order: timeouts
 * first, then server and auth failures, then network and no-connection failures, with a generic
 * string for anything else. Server and auth failures with status 400, 401, 404 or 422 try to read
 * an error field from a JSON body and fall back to the exception's own message.
 */
package ixnozo.org.evaluationsystem.plapp.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import ixnozo.org.evaluationsystem.plapp.R;

/**
 * 将volley抛出的异常转换为用户友好提示
 */
public class VolleyErrorHelper {

    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError){
            return context.getResources().getString(R.string.time_out_error);
        }else if (isServiceProblem(error)){
            return handleServerError(error, context);
        }else if (isNetworkProblem(error)){
            Log.e("##", error.toString());
            return context.getResources().getString(R.string.network_error);
        }
        return context.getResources().getString(R.string.generic_error);
    }

    private static boolean isNetworkProblem(Object error) {
        // In Volley, NoConnectionError is a subclass of NetworkError, so the first test already
        // covers it.
        return (error instanceof NetworkError) ||
                (error instanceof NoConnectionError) ;
    }

    private static boolean isServiceProblem(Object error){
        return (error instanceof ServerError) ||
                (error instanceof AuthFailureError);
    }


    private static String handleServerError(Object error, Context context) {
        VolleyError volleyError =(VolleyError) error;
        NetworkResponse response = volleyError.networkResponse;
        // With no network response attached to the error, the generic message is returned.
        if (response != null){
            if ((response.statusCode == 400) ||
                    (response.statusCode == 401) ||
                    (response.statusCode == 422) ||
                    (response.statusCode == 404)){
                try {
                    String json = new String(response.data);
                    Gson gson = new Gson();
                    Type type = new TypeToken<Map<String, String>>(){}.getType();
                    // The body has to be a flat JSON object of strings; for example, {"error":"bad
                    // input"} on a 422 returns bad input, while a body that is not such an object
                    // throws and is caught below.
                    Map<String, String> errorMap = gson.fromJson(json, type);
                    System.out.println(errorMap.toString());
                    if (errorMap != null && errorMap.containsKey("error")){
                        return errorMap.get("error");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached when parsing fails or the map has no error key.
                return volleyError.getMessage();
            }
        }else{
            return context.getResources().getString(R.string.generic_error);
        }
        // Any other status, for example 500, yields the server-down message.
        return context.getResources().getString(R.string.generic_server_down);
    }
}
