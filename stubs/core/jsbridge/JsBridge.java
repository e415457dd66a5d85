/*
 * Stand-in for the maker's JS bridge (not served by any registry). It installs the page's two
 * clients on the WebView and a JavaScript interface, GameBridge, through which the page calls
 * GameBridge.exec(plugin, action, argsJson, callbackId). Each loaded plug-in is built once with the
 * Context and its PluginConfig and runs on the main thread; each result goes back to the page as
 * window.onBridgeResult(callbackId, status, message, keepCallback).
 */
package core.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chaos.library.AdActivityProvider;
import com.chaos.library.PluginCallback;
import com.chaos.library.PluginResult;

import core.module.ModuleLoader;
import core.plugin.PluginConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JsBridge {
    public static final String INTERFACE_NAME = "GameBridge";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, AdActivityProvider> plugins = new HashMap<>();
    private WebView webView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private Context context;
    private boolean released;

    public JsBridge setWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    public JsBridge setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
        return this;
    }

    public JsBridge setWebChromeClient(WebChromeClient client) {
        this.webChromeClient = client;
        return this;
    }

    public JsBridge setContext(Context context) {
        this.context = context;
        return this;
    }

    public JsBridge build() {
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        webView.addJavascriptInterface(new Interface(), INTERFACE_NAME);
        return this;
    }

    public void release() {
        released = true;
        for (AdActivityProvider plugin : plugins.values()) {
            plugin.release();
        }
        plugins.clear();
        webView.removeJavascriptInterface(INTERFACE_NAME);
    }

    /** What the page sees as GameBridge. */
    public class Interface {
        @JavascriptInterface
        public void exec(final String plugin, final String action, final String args, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    call(plugin, action, args, callbackId);
                }
            });
        }
    }

    private void call(String name, String action, String args, final String callbackId) {
        if (released) {
            return;
        }
        JSONObject json;
        AdActivityProvider plugin;
        try {
            json = TextUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args);
            plugin = plugin(name);
        } catch (Exception e) {
            answer(callbackId, new PluginResult(PluginResult.Status.ERROR, String.valueOf(e.getMessage())));
            return;
        }
        plugin.exec(action, json, new PluginCallback() {
            @Override
            public void sendResult(final PluginResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(callbackId, result);
                    }
                });
            }
        });
    }

    private AdActivityProvider plugin(String name) throws ReflectiveOperationException {
        AdActivityProvider plugin = plugins.get(name);
        if (plugin == null) {
            PluginConfig config = ModuleLoader.getPlugin(name);
            if (config == null) {
                throw new IllegalArgumentException("no plug-in " + name);
            }
            plugin = (AdActivityProvider) Class.forName(config.className)
                    .getConstructor(Context.class, PluginConfig.class).newInstance(context, config);
            plugins.put(name, plugin);
        }
        return plugin;
    }

    private void answer(String callbackId, PluginResult result) {
        if (released) {
            return;
        }
        String message = result.getMessage() == null ? "null" : JSONObject.quote(result.getMessage());
        webView.evaluateJavascript("window.onBridgeResult && window.onBridgeResult("
                + JSONObject.quote(callbackId) + ", " + JSONObject.quote(result.getStatus().name()) + ", "
                + message + ", " + result.getKeepCallback() + ");", null);
    }
}
