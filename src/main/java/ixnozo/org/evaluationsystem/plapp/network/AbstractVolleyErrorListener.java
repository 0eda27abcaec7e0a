/*
 * Turns each Volley failure into a subclass callback followed by a short toast whose text comes
 * from VolleyErrorHelper, using the context given at construction.
 */
package ixnozo.org.evaluationsystem.plapp.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 封装了错误处理方法
 */
public abstract class AbstractVolleyErrorListener implements Response.ErrorListener{

    private Context mContext;
    public AbstractVolleyErrorListener(Context context){
        this.mContext = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The subclass hook runs first, so cleanup such as closing a dialog happens before the
        // message appears.
        onError();
        Toast.makeText(mContext, VolleyErrorHelper.getMessage(error, mContext),
                Toast.LENGTH_SHORT).show();
    }

    public abstract void onError();
}
