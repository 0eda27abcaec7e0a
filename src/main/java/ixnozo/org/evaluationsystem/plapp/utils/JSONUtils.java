package ixnozo.org.evaluationsystem.plapp.utils;

import com.google.gson.Gson;

/**
 * Turns a request bean into JSON (fields by name, nulls left out).
 */
public class JSONUtils {

    public static String getStringFromObject(Object object) {
        return new Gson().toJson(object);
    }
}
