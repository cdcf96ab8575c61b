/*
 * Stand-in for the radio SDK's smart connection, which can't be had and sends over the air. It
 * sends nothing: it keeps and logs what it is asked to send and whether it is sending.
 */
package mediatek.android.IoTManager;

import android.util.Log;

public class IoTManagerNative {
    private static final String TAG = "IoTManagerNative";
    private String request;
    private boolean sending;

    public int InitSmartConnection() {
        Log.i(TAG, "InitSmartConnection");
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String target, byte authMode) {
        request = ssid + " " + password + " " + target + " " + authMode;
        sending = true;
        Log.i(TAG, "StartSmartConnection " + request);
        return 0;
    }

    public int StopSmartConnection() {
        Log.i(TAG, "StopSmartConnection " + (sending ? request : "(not sending)"));
        sending = false;
        return 0;
    }
}
