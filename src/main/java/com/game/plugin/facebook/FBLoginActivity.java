/*
 * Runs a Facebook login and trades the token for an account on the game server. start stores the
 * caller's listener in a static field and launches the activity with the client id as an extra,
 * and onCreate registers a callback and asks for public_profile. On success the token goes to a
 * background thread that POSTs a form body, checks the HTTP status and the JSON error_code, copies
 * any Set-Cookie headers into the result and the cookie store, and reports the data object. Every
 * outcome reaches the static listener when one is set.
 */
package com.game.plugin.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.game.plugin.CookieUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FBLoginActivity extends BaseFacebookActivity {

    /**
     * 服务器接口
     */
    public static final String SERVER_URL = "https://account.studio.example";

    /**
     * onSuccess receives the server's data object as JSON text, with a cookies field added when
     * the response set cookies.
     */
    public interface LoginListener {
        /**
         * 成功登录，服务器返回了合法的数据
         *
         * @param data 登录数据
         */
        void onSuccess(String data);

        /**
         * 用户取消了登录
         */
        void onCancel();

        /**
         * 登录错误
         *
         * @param error 错误信息
         */
        void onError(String error);
    }

    /**
     * This is static so start can hand it to the activity it launches. It is shared by every
     * instance, so the last start call decides who is told.
     */
    public static LoginListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager manager = LoginManager.getInstance();
        // Uses the installed Facebook app when it can and falls back to the web dialog otherwise.
        manager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // Set by start as an intent extra and captured final so the login callback can pass it
        // on.
        final String clientId = getIntent().getStringExtra("client_id");
        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                log("FBLoginActivity", "Facebook Login Success");
                // The base class finishes this activity as soon as this callback returns, while
                // the request below runs on its own thread.
                sendTokenToServer(clientId, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                log("FBLoginActivity", "Facebook Login Cancel");
                if (listener != null) {
                    listener.onCancel();
                }
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                log("FBLoginActivity", "Facebook Login error " + error.getMessage());
                if (listener != null) {
                    listener.onError(error.toString());
                }
                finish();
            }
        });
        // The result comes back through onActivityResult in the base class, which feeds
        // callbackManager and so reaches the callback above.
        manager.logInWithReadPermissions(FBLoginActivity.this, Collections.singletonList("public_profile"));
    }

    /**
     * The listener is stored before launch so the new activity can read it. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context, such as an application context, start it.
     */
    public static void start(String clientId, Context context, LoginListener loginListener) {
        listener = loginListener;
        Intent starter = new Intent(context, FBLoginActivity.class);
        starter.putExtra("client_id", clientId);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    public void sendTokenToServer(String clientId, AccessToken token) {
        // Runs the blocking HTTP call off the main thread, since Android does not allow network
        // access there.
        new Thread(buildRegisterTask(clientId, token.getToken())).start();
    }

    private Runnable buildRegisterTask(final String clientId, final String accessToken) {
        return new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    // Each failure below reports one error string and returns. Any exception,
                    // including unparsable JSON or a missing error_code, ends in the catch as a
                    // network error.
                    connection = (HttpURLConnection) new URL(SERVER_URL + "/v2/user/register").openConnection();
                    connection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    // Getting the output stream opens the connection, so the body is written here
                    // and the later connect() call adds nothing.
                    outputStream = connection.getOutputStream();
                    if (outputStream != null) {
                        SharedPreferences prefs = FBLoginActivity.this
                                .getSharedPreferences(FBLoginActivity.this.getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
                        // The app id is read from a prefs file named after the package. With no
                        // stored value the server gets app_id=-1.
                        String appId = prefs.getString("appid", "-1");
                        Log.d("FBLoginActivity", "run: appId:" + appId);
                        String params = buildRegisterParams(appId, clientId, accessToken);
                        Log.e("FBLoginActivity", "params: app_id=" + appId + "&client_id=" + clientId);
                        outputStream.write(params.getBytes());
                    }
                    Log.d("FBLoginActivity", "开始连接");
                    connection.connect();
                    Log.d("FBLoginActivity", "连接成功:" + connection.getResponseCode());

                    // Only HTTP 200 is read. Redirects have already been followed at this point,
                    // and any other status is a network error.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                    } else {
                        if (listener != null) {
                            listener.onError("网络错误");
                        }
                        return;
                    }


                    // readStream returns null on a read failure, which makes new String throw and
                    // lands in the catch.
                    byte[] bytes = StreamUtils.readStream(inputStream);
                    String data = new String(bytes);
                    if (TextUtils.isEmpty(data)) {
                        if (listener != null) {
                            listener.onError("网络错误");
                        }
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(data);
                    // The server signals success with error_code "0". Any other value is reported
                    // as an interface error.
                    if (!"0".equals(jsonObject.getString("error_code"))) {
                        if (listener != null) {
                            listener.onError("服务器接口错误");
                        }
                        return;
                    }

                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        // 获取Cookies
                        Map<String, List<String>> headers = connection.getHeaderFields();
                        if (headers != null) {

                            List<String> cookies = headers.get("Set-Cookie");
                            if (cookies != null && !cookies.isEmpty()) {
                                // Several Set-Cookie values are joined with ";" into one string,
                                // e.g. a=1 and b=2 become a=1;b=2. That string is stored in the
                                // result and set for two cookie domains.
                                String cookiesToSet = TextUtils.join(";", cookies);
                                if (!TextUtils.isEmpty(cookiesToSet)) {
                                    // 缓存到json中
                                    dataObject.put("cookies", cookiesToSet);
                                    CookieUtils.setCookies(FBLoginActivity.this, ".partner.example", cookiesToSet);
                                    CookieUtils.setCookies(FBLoginActivity.this, ".studio.example", cookiesToSet);
                                }
                            }
                        }

                        if (listener != null) {
                            // The listener is called on this worker thread, not the main thread.
                            listener.onSuccess(dataObject.toString());
                        }
                        // 获取token后关闭当前activity
                        finish();
                    } else {
                        if (listener != null) {
                            listener.onError("返回的data为空");
                        }
                    }
                } catch (Exception e) {
                    Log.e("FBLoginActivity", e.getMessage());
                    if (listener != null) {
                        listener.onError("网络错误");
                    }
                } finally {
                    // Closing runs on every path, including the early returns. A close failure is
                    // only printed, and the connection is still disconnected.
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        };
    }

    /**
     * Values are concatenated as they are. For example, appId -1, client id c1 and token t give
     * account_type=3&app_id=-1&access_token=t&auth_code=''&key_need=0&cr=<16 hex
     * chars>&client_id=c1, with the quotes sent literally.
     */
    private String buildRegisterParams(String appId, String clientId, String accessToken) {
        String cr = createRequestId();
        String params = "account_type=3&app_id=" + appId
                + "&access_token=" + accessToken
                + "&auth_code=''"
                + "&key_need=0&cr=" + cr;
        params += "&client_id=" + clientId;
        return params;
    }

    /**
     * Nothing to do here, because the listener is told from the login callback or from the request
     * thread.
     */
    @Override
    protected void onResultFinish() {

    }

    /**
     * A random UUID such as 123e4567-e89b-12d3-a456-426614174000 splits on dashes into five
     * groups. Joining the first three gives 123e4567e89b12d3, which is 16 hex characters.
     */
    public static String createRequestId() {
        UUID uuid = UUID.randomUUID();

        String uuidString = uuid.toString();

        String crArray[] = uuidString.split("-");

        String cr = crArray[0] + crArray[1] + crArray[2];

        return cr;
    }

}
