/*
 * Queues outgoing items and writes them from a background loop once the heartbeat reports a
 * healthy link. enqueue sends a heartbeat ping, appends to a list capped at 14 that drops its
 * oldest item, collapses a repeated trailing run, and wakes the loop through sendLock. The loop
 * waits on sendLock for data, then on openLock for health, which onOpen and each message notify,
 * and sends the batch under the instance lock, the same lock enqueue uses. HeartBeatInfo bypasses
 * the queue and goes straight to the socket.
 */
package com.renbetec.websocket;

import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.util.Logger;
import com.renbetec.websocket.bean.HeartBeatInfo;
import com.renbetec.websocket.bean.ISocketSend;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * help prepare data to send
 */
public class SocketSender extends WebSocketListener {

    /**
     * Replaced on each onOpen; every queued send goes through the latest socket.
     */
    private WebSocket webSocket;

    /**
     * openLock wakes the loop when the link may have become healthy; sendLock wakes it when data
     * is queued.
     */
    private Object openLock = new Object();
    private Object sendLock = new Object();

    /**
     * Capacity 14 matches the cap enforced in enqueue.
     */
    private List<ISocketSend> pending = new ArrayList<>(14); // queue to wait for sending

    private HeartbeatListener heartbeat;

    private Runnable sendLoop = new Runnable() {
        @Override
        public void run() {
            while (true) {
                // 1 wait for data if no data is available
                boolean empty = false;
                synchronized (SocketSender.this) {
                    empty = pending.isEmpty();
                }
                try {
                    synchronized (sendLock) {
                        synchronized (SocketSender.this) {
                            // Rechecked while holding sendLock: enqueue adds under the instance
                            // lock and then notifies under sendLock, so an add is either seen here
                            // or its notify comes after this wait starts.
                            empty = pending.isEmpty();
                        }
                        if (empty) {
                            sendLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.logException(e);
                    Thread.currentThread().interrupt();
                }
                // 2 wait for openning
                try {
                    synchronized (openLock) {
                        // Waits only while the heartbeat state is not 2; onOpen and every incoming
                        // message notify openLock.
                        if (!heartbeat.isHealthy()) {
                            openLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.logException(e);
                    Thread.currentThread().interrupt();
                }

                // 3 send data
                synchronized (SocketSender.this) {
                    // The batch goes out in queue order, and the accepted items are removed under the
                    // same lock; items after a refused send stay queued.
                    int sent = 0;
                    for (Object data : pending) {
                        Logger.debug("SOCKET_TAG", data.toString());
                        // OkHttp's send returns false when it will not take the message, for
                        // example once the socket is closing, and the rest of the batch then stays
                        // queued.
                        if (!webSocket.send(data.toString())) {
                            break;
                        }
                        sent++;
                    }
                    // Example: with 5 items pending and the third refused, sent is 2, the first
                    // two are removed and 3 remain.
                    pending.subList(0, sent).clear();
                }
            }
        }
    };

    public SocketSender(HeartbeatListener heartbeat) {
        this.heartbeat = heartbeat;
        // The loop never returns, so each sender holds one executor thread for as long as the
        // process runs.
        HuobiApplication.getInstance2().getTaskExecutor().execute(sendLoop);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // The socket is stored before the notify, so a woken loop sends through the new
        // connection.
        this.webSocket = webSocket;
        synchronized (openLock) {
            openLock.notifyAll();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        synchronized (openLock) {
            openLock.notifyAll();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        synchronized (openLock) {
            openLock.notifyAll();
        }
    }

    /**
     * send specific data, by the WebSocket connection
     */
    public void enqueue(ISocketSend data) {
        // Heartbeats skip the queue and the ping, and are dropped when no socket has opened yet.
        if (data instanceof HeartBeatInfo) {
            if (webSocket != null) {
                webSocket.send(data.toString());
            }
            return;
        }
        // touch every time when data send
        heartbeat.sendPing();
        synchronized (this) {
            // At 14 items the oldest is removed first, so the list never exceeds 14.
            if (pending.size() >= 14) {
                pending.remove(0);
            }
            pending.add(data);
            // Runs after every add, so at most one repeated block is removed per enqueue.
            trimRepeats();
        }
        synchronized (sendLock) {
            sendLock.notifyAll();
        }
    }

    /**
     * trim the repeat elements in the pending queue
     */
    private void trimRepeats() {
        // Removes the earlier copy of a block repeated at the tail. Example: [A,B,A,B] has last B,
        // m=1, l=2; p[3]=B matches p[1] and p[2]=A matches p[0], so indices 1 and 0 go, leaving
        // [A,B]. [X,B,B] collapses to [X,B].
        int size = pending.size();
        if (size == 0) {
            return;
        }

        boolean trim = false;
        ISocketSend last = pending.get(size - 1);
        // 1 find last same element index m
        int m = -1;
        for (int i = size - 2; i >= 0; i--) {
            if (last.isSame(pending.get(i))) {
                m = i;
                break;
            }
        }
        // do nothing
        if (m < 0) {
            return;
        }
        // 2 check if the l elements ending at m repeat the last l elements
        int l = size - 1 - m;
        for (int i = 0; i < l; i++) {
            ISocketSend el = pending.get(size - 1 - i);
            // If the earlier block would start before index 0, no trim happens; [A,B,C,A,B] gives
            // m=1, l=3 and stops here.
            if (m - i < 0) {
                break;
            }
            if (el.isSame(pending.get(m - i))) {
                if (i == l - 1) {
                    trim = true;
                }
                continue;
            }
            break;
        }
        // 3 remove the repeat elements
        if (trim) {
            // Removes indices m down to m-l+1, high to low, so each removal leaves the lower
            // indices unchanged.
            for (int i = m; i > m - l; i--) {
                pending.remove(i);
            }
        }
    }

}
