/*
 * Builds a POST request for a path on the configured server, decodes its JSON reply into
 * BaseResponse, and queues it on the application's shared Volley queue under the tag given at
 * construction. The error listener passed to the constructor is reused for every call made through
 * the same instance.
 */
package ixnozo.org.evaluationsystem.plapp.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import ixnozo.org.evaluationsystem.plapp.application.ApplicationController;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;

/**
 * 网络服务器类,所有网络请求应该统一通过这个类进行
 */
public class NetService {

    private String TAG;

    private AbstractVolleyErrorListener mErrorListener;

    private ApplicationController mApplicationController;

    public NetService(String tag, AbstractVolleyErrorListener errorListener) {
        this.TAG = tag;
        this.mErrorListener = errorListener;
        mApplicationController = ApplicationController.getInstance();
    }

    /**
     * 服务器地址：系统属性 plapp.server，未设置时为默认地址
     */
    public static String getServer() {
        // A system property overrides the built-in address; callInterface appends the target
        // directly, with no separator added in between.
        return System.getProperty("plapp.server", "http://192.168.2.175");
    }

    public void callInterface(String target, Response.Listener<BaseResponse> listener, Map params) {

        String url = getServer() + target;

        Request gsonRequest = new VolleyJavaBeanRequest<>(
                url, params, listener, mErrorListener, BaseResponse.class
        );

        // Each attempt may wait 20 seconds, and zero retries means a failure reaches the error
        // listener after a single attempt.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        mApplicationController.addToRequestQueue(gsonRequest, TAG);
    }
}
