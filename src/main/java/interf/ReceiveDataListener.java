/*
 * Implemented by the app and registered through ReceiveDataController.setReceiveDataListener.
 */
package interf;

/**
 * Receives each checked frame from the device: its hex, its bytes and its type.
 */
public interface ReceiveDataListener {
    void onReceiveData(String hex, byte[] data, int type);
}
