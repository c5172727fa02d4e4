// Stand-in for the gzsll WebViewJavascriptBridge (X5 flavour): a JS bridge on the Tencent TBS WebView.
package com.gzsll.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WVJBWebView extends WebView {

    public interface Handler {
        void handle(Object data, ResponseCallback callback);
    }

    public interface ResponseCallback {
        void a(Object data);
    }

    /** Name of the object the page script posts its messages to (as JSON strings). */
    public static final String JS_INTERFACE = "WVJBInterface";

    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},uid=1;"
            + "function send(m){" + JS_INTERFACE + ".notice(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,f){handlers[n]=f;},"
            + "callHandler:function(n,d,cb){if(typeof d=='function'){cb=d;d=null;}"
            + "var m={handlerName:n,data:d};"
            + "if(cb){var id='js_cb_'+(uid++);callbacks[id]=cb;m.callbackId=id;}send(m);},"
            + "_handleMessageFromJava:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c)c(m.responseData);return;}"
            + "var h=handlers[m.handlerName];if(!h)return;"
            + "h(m.data,function(r){if(m.callbackId)send({responseId:m.callbackId,responseData:r});});}};"
            + "var q=window.WVJBCallbacks||[];delete window.WVJBCallbacks;"
            + "for(var i=0;i<q.length;i++)q[i](window.WebViewJavascriptBridge);"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, ResponseCallback> responseCallbacks = new HashMap<>();
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
    private List<String> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

    public WVJBWebView(Context context) {
        super(context);
        addBridgeInterface();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBridgeInterface();
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addBridgeInterface();
    }

    private void addBridgeInterface() {
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void notice(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMessage(message);
                    }
                });
            }
        }, JS_INTERFACE);
    }

    public void registerHandler(String handlerName, Handler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, ResponseCallback callback) {
        callHandler(handlerName, null, callback);
    }

    public void callHandler(String handlerName, Object data, ResponseCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", toJson(data));
            if (callback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        dispatch(message.toString());
    }

    /**
     * Takes one message from the page, as the page script sends it through {@link #JS_INTERFACE}:
     * {handlerName, data, callbackId} calls the registered handler, {responseId, responseData}
     * answers an earlier callHandler. Runs on the main thread.
     */
    public void handleMessage(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w("WVJBWebView", "bad message: " + json);
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            ResponseCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.a(fromJson(message.opt("responseData")));
            }
            return;
        }
        Handler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            Log.w("WVJBWebView", "no handler for " + message.optString("handlerName"));
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        handler.handle(fromJson(message.opt("data")), new ResponseCallback() {
            @Override
            public void a(Object data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", toJson(data));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                dispatch(response.toString());
            }
        });
    }

    /** Injects the page script and sends the messages queued before the first page finished. */
    void onPageLoaded() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
        List<String> queued = startupMessages;
        startupMessages = null;
        if (queued != null) {
            for (String message : queued) {
                dispatch(message);
            }
        }
    }

    private void dispatch(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
            return;
        }
        if (startupMessages != null) {
            startupMessages.add(message);
            return;
        }
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + JSONObject.quote(message) + ");", null);
    }

    private static Object toJson(Object data) {
        if (data == null) {
            return null;
        }
        Object wrapped = JSONObject.wrap(data);
        return wrapped != null ? wrapped : data.toString();
    }

    private static Object fromJson(Object value) {
        return value == JSONObject.NULL ? null : value;
    }
}
