package com.renbetec.websocket;

import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.baselib.util.SystemProps;
import com.renbetec.constants.UrlConstants;
import com.renbetec.trade.bean.TradeType;

/**
 * THE socket client factory
 */
public class SocketManager {

    /**
     * The one shared client. It is null until the first connect().
     */
    private static SocketClient instance;

    public static SocketClient getInstance() {
        return instance;
    }

    /**
     * The trade type is ignored; every caller gets the same client.
     */
    public static SocketClient getInstance(TradeType tradeType) {
        return instance;
    }

    /**
     * close the WebSocket connection
     */
    public static void close() {
        // Closing before any connect does nothing.
        if (instance != null) {
            instance.disconnect();
        }
    }

    /**
     * try to make connection of WebSocket
     * <p>
     * after that, we can use the instance and send data and something else
     */
    public static synchronized void connect() {
        // only support one socket client

        if (instance == null) {
            String url = UrlConstants.WSS_URL;
            if (SystemProps.isAllowed()) {
                url = ServerUrls.toWssUrl(ServerUrls.getHbcloudUrl());
            }
            // create the instance
            instance = new SocketClient(url);
        }
        // Runs on every call, so an existing, working client is closed and reopened.
        instance.connect();
    }
}
