package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

/**
 * Google API 客户端的替身 (stand-in, 不是 Play 游戏服务)
 * connect: 设备上有已登录的玩家时回调 onConnected, 否则 onConnectionFailed (需要登录);
 * 没有网络时 onConnectionFailed (网络错误, 无法解决)
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Keeps only the last listener; the real builder registers each one.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks = listener;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        /**
         * Ignores the API; the real builder records it for connecting.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Ignores the scope too.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private boolean connected = false;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public Context getContext() {
        return builder.context;
    }

    /**
     * Succeeds only when online with Games.signedInPlayer set, instead of contacting Play
     * services.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                NetworkInfo network = ((ConnectivityManager) builder.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                boolean online = network != null && network.isConnected();
                connected = online && Games.signedInPlayer != null;
                if (connected) {
                    builder.callbacks.onConnected(null);
                } else {
                    builder.failedListener.onConnectionFailed(new ConnectionResult(
                            online ? ConnectionResult.SIGN_IN_REQUIRED : ConnectionResult.NETWORK_ERROR));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
