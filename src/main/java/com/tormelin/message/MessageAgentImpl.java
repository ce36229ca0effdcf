/*
 * Firebase-backed MessageAgent. init initialises the Firebase app and publishes the listener
 * through MessageGlobals, where the Firebase messaging service picks it up. register calls g on
 * the FirebaseInstanceId singleton on a pool thread and hands the result back on the main thread.
 */
package com.tormelin.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

public class MessageAgentImpl implements MessageAgent {

    private MessageListener listener;

    private Context context;

    private String chanelId;

    @Override
    public MessageSdk getSdk() {
        return MessageSdk.FIREBASE;
    }

    @Override
    public String getToken() {
        FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        return instance.g();
    }

    @Override
    public void init(Context context, String chanelId, MessageListener listener) {
        com.google.firebase.FirebaseApp.initializeApp(context);

        this.context = context;
        this.chanelId = chanelId;
        this.listener = listener;
        MessageGlobals.listener = this.listener;
    }

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void register(final TokenCallback callback) {

        // Only a weak reference is kept, so the task does not hold the caller alive; if nothing
        // else references the callback, it may be collected and the result is dropped.
        final WeakReference<TokenCallback> callbackRef = new WeakReference<TokenCallback>(callback);

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String token;
                try {
                    FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
                    token = instance.g();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any failure is still reported through onSuccess, with an empty string; this
                    // method never calls onFailure.
                    token = "";
                }
                return token;
            }

            @Override
            protected void onPostExecute(String pushToken) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onSuccess(pushToken);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
