/*
 * Opens a TCP connection to the device off the main thread, publishes its stream in the static
 * fields that SocketServerReceiveThread reads, and starts that reader. onDestroy sets isNeedClose
 * and closes the socket, which makes the reader's blocked read throw.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Connects to the device at the start intent's "ip" and "port"; frames are read until onDestroy.
 */
public class Vispect_SDK_SocketConnectService extends Service {
    static volatile boolean isNeedClose;
    static byte byteRead;
    static DataInputStream dataInputStream;
    static int i;
    /**
     * Holds one raw, still-escaped frame; the reader drops bytes beyond 1024.
     */
    static byte[] bytes = new byte[1024];

    private volatile Socket socket;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String ip = intent.getStringExtra("ip");
        int port = intent.getIntExtra("port", 0);
        // The Socket constructor blocks while connecting, which Android refuses on the main
        // thread.
        new Thread(() -> {
            try {
                socket = new Socket(ip, port);
                dataInputStream = new DataInputStream(socket.getInputStream());
                // These are set before the reader starts, so it begins at slot 0 and does not see
                // a stale close flag.
                isNeedClose = false;
                i = 0;
                new SocketServerReceiveThread(this).start();
            } catch (IOException e) {
                Log.e("SocketConnectService", "", e);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isNeedClose = true;
        try {
            // socket is null while the connect is pending or after it failed.
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e("SocketConnectService", "", e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
