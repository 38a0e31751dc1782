/*
 * Keeps one app-wide listener in a volatile static so the socket reader thread sees it. Frames
 * arriving while none is set are dropped.
 */
package controller;

import interf.ReceiveDataListener;

/**
 * Hands each frame from the service on to the app's listener.
 */
public class ReceiveDataController {
    private static volatile ReceiveDataListener listener;

    public static void setReceiveDataListener(ReceiveDataListener receiveDataListener) {
        listener = receiveDataListener;
    }

    public static void onReceiveData(String hex, byte[] data, int type) {
        // Reading the field once means a concurrent reset to null cannot land between the check
        // and the call.
        ReceiveDataListener receiveDataListener = listener;
        if (receiveDataListener != null) {
            receiveDataListener.onReceiveData(hex, data, type);
        }
    }
}
