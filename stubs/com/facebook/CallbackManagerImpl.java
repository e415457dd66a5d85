/* Stand-in for the Facebook SDK (not served here): the CallbackManager that login and share register with. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }
}
