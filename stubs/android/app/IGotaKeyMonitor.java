// Stand-in for the firmware's "gotakeymonitor" system service interface, which hands hardware key
// events to a registered Handler. Devices without that service return null from getSystemService.
package android.app;

import android.os.Handler;
import android.os.RemoteException;

public interface IGotaKeyMonitor {
    void setHandler(Handler handler) throws RemoteException;
}
