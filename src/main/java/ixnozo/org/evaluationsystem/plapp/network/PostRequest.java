/*
 * Sends a POST whose only form field, key, holds the data serialized to JSON, and shows a
 * cancelable wait dialog while it runs. A reply with code 1 goes to the callback set by
 * setResponseCallBack, so that callback has to be set before the reply arrives. Other codes show
 * the server message, and transport failures close the dialog and show a toast through the error
 * listener.
 */
package ixnozo.org.evaluationsystem.plapp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.JSONUtils;

public class PostRequest {
    private final String NET_TAG = "PostRequest";
    private String dialogText;
    private NetService netService;
    private ProgressDialog progressDialog;
    private Context mContext;
    private AbstractVolleyErrorListener mErrorListener;
    private CallBack<String, BaseResponse> responseCallBack;

    public PostRequest(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * The whole payload travels as one form value, so the server reads the JSON from the key field
     * rather than from separate fields.
     */
    public void setParams(String url, Object data) {
        Map params = new HashMap<>();
        params.put("key", JSONUtils.getStringFromObject(data));
        Log.d("tag", "volley param: "+params);
        callInterface(url, params);
    }

    public void callInterface(final String url, final Map params) {
        // The last two arguments make the dialog indeterminate and cancelable; cancelling it only
        // hides it and does not stop the request.
        progressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.wait), true, true);
        mErrorListener = new AbstractVolleyErrorListener(mContext) {
            @Override
            public void onError() {
                progressDialog.dismiss();
                Log.e(NET_TAG, "onError");
            }
        };
        netService = new NetService(NET_TAG, mErrorListener);

        netService.callInterface(url, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                progressDialog.dismiss();
                if (response != null) {
                    // Code 1 is the only success path; a null reply just closes the dialog with
                    // nothing shown.
                    if (response.getCode() == 1) {
                        responseCallBack.execute("response", response);
                    } else {
                        // Failure messages are toasted unless the code is -100 or the message
                        // contains 未登录, in which case the reply is dropped here without notice.
                        if (response.getCode() != -100 && !response.getMsg().contains("未登录")) {
                            Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }, params);
    }


    public void setResponseCallBack(CallBack<String, BaseResponse> responseCallBack) {
        this.responseCallBack = responseCallBack;
    }
}
