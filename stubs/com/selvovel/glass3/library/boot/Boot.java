// Stand-in for the glasses' native boot loader channel (vendor native library, not available
// here). Images it is given are written to a file per device under java.io.tmpdir, standing for
// the glasses' flash.
package com.selvovel.glass3.library.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Boot {
    private final int deviceKey;
    private final boolean inited;
    private volatile boolean rebooting;

    public Boot(int vid, int pid, int fd, int bus, int dev, String usbfsName, int deviceKey) {
        this.deviceKey = deviceKey;
        this.inited = fd >= 0 && usbfsName != null;
    }

    public boolean bootIsInited() {
        return inited && !rebooting;
    }

    public File getFlashFile() {
        return new File(System.getProperty("java.io.tmpdir"), "selvovel-glasses-" + deviceKey + ".img");
    }

    public int bootReboot(int delayMs) {
        if (!inited) {
            return -1;
        }
        rebooting = true;
        return 0;
    }

    /**
     * Writes the image to the flash file on a worker thread and reports status 0 when done,
     * -1 on a write error.
     */
    public int bootUpgrade(final boolean bootPlusApp, final byte[] image, final int length,
                           final IBootUpgradeCallback callback) {
        if (!bootIsInited() || image == null || length <= 0 || length > image.length) {
            return -1;
        }
        new Thread("BootUpgrade") {
            @Override
            public void run() {
                int status = 0;
                try {
                    OutputStream out = new FileOutputStream(getFlashFile());
                    try {
                        out.write(image, 0, length);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    status = -1;
                }
                if (callback != null) {
                    callback.onBootUpgradeStatus(status);
                }
            }
        }.start();
        return 0;
    }

    /**
     * Copies the image file to the flash file; 0 on success.
     */
    public int bootForceDownloaderDownload(String imagePath, IBootUpgradeCallback callback) {
        if (!bootIsInited() || imagePath == null || !new File(imagePath).isFile()) {
            return -1;
        }
        int status = 0;
        try {
            InputStream in = new FileInputStream(imagePath);
            OutputStream out = new FileOutputStream(getFlashFile());
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            status = -1;
        }
        if (callback != null) {
            callback.onBootUpgradeStatus(status);
        }
        return status;
    }

    public void destroy() {
        rebooting = true;
    }
}
