/*
 * Runs one firmware upgrade on its own thread. It picks a firmware file from the product id, reads
 * the file whole into memory, hands the bytes to the Boot at bootIndex, then blocks until the
 * upgrade callback fires or UPGRADE_TIMEOUT passes. Results go to IOnUpdateCallback.onCode as
 * integer codes. The upgraded flag is set only by a status of 0 from the upgrade callback, and it
 * decides in the finally block whether code 11 is also sent, so a run that ends with code 12 or 9
 * reports 11 afterwards too.
 */
package com.selvovel.glass3.platform.utils;

import android.content.Context;

import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.boot.Boot;
import com.selvovel.glass3.library.boot.BootManager;
import com.selvovel.glass3.library.boot.IBootUpgradeCallback;
import com.selvovel.glass3.library.utils.IOUtils;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UpdateThread extends Thread {
    private static final String logTag = UpdateThread.class.getSimpleName();
    /**
     * 120 * 1000 = 120000 ms, two minutes, the longest run() waits for an upgrade status.
     */
    public static final int UPGRADE_TIMEOUT = 120 * 1000;

    boolean upgraded = false;
    boolean bootPlusApp = false;
    /**
     * Written by the upgrade callback and read by run(), both only while holding this thread's
     * monitor.
     */
    private boolean statusReceived = false;
    private int bootIndex;
    private Context context;
    private IOnUpdateCallback callback;

    private int productId;

    public UpdateThread(Context context, int bootIndex, IOnUpdateCallback callback, int productId) {
        this.callback = callback;
        this.context = context;
        this.bootIndex = bootIndex;
        this.productId = productId;
    }

    @Override
    public void run() {
        String filename = null;
        InputStream is = null;

        try {
            // Ids 50 and 49 both read the R10 firmware name, while 98 and 82 skip the config and
            // use boot_plus_app.img with the boot-plus-app flag set. Any other id reports 12 and
            // returns without reading a file. A key missing from sdkConfig leaves filename null,
            // so new File below throws and the catch reports 8.
            if (this.productId == 50) {
                filename = PropertiesUtils.getProperties(this.context, productId).getProperty(Constacts.SDK_CONFIG_FIRMWARE_NAME_R10);
            } else if (this.productId == 49) {
                filename = PropertiesUtils.getProperties(this.context, productId).getProperty(Constacts.SDK_CONFIG_FIRMWARE_NAME_R10);
            } else if (this.productId == 80) {
                filename = PropertiesUtils.getProperties(this.context, productId).getProperty(Constacts.SDK_CONFIG_FIRMWARE_NAME_G26X);
            } else if (productId == 96) {
                filename = PropertiesUtils.getProperties(this.context, productId).getProperty(Constacts.SDK_CONFIG_FIRMWARE_NAME_G30);
            } else if (productId == 65) {
                filename = PropertiesUtils.getProperties(this.context, productId).getProperty(Constacts.SDK_CONFIG_FIRMWARE_NAME_G26);
            } else if (productId == 112) {
                filename = PropertiesUtils.getProperties(this.context, productId).getProperty(Constacts.SDK_CONFIG_FIRMWARE_NAME_G40);
            } else if (productId == 98 || productId == 82) {
                filename = "boot_plus_app.img";
                bootPlusApp = true;
            } else {
                ToastUtils.showShort(GodApplicationHolder.sContext, "Un-support pid:" + productId);
                callback.onCode(12);
                return;
            }
            File file = new File(filename);
            // A path that exists on disk wins; otherwise the same name is opened as an asset, so
            // config values may be either.
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                is = this.context.getAssets().open(filename);
            }
        } catch (Exception e) {
            if (this.callback != null) {
                this.callback.onCode(8);
            }

            return;
        }

        if (is == null) {
            if (this.callback != null) {
                this.callback.onCode(8);
            }

            return;
        } else {
            ByteArrayOutputStream bos = null;

            try {
                bos = new ByteArrayOutputStream();
                // Reads in 1 MiB (1048576-byte) chunks, but the whole image still ends up in
                // memory in bos.
                byte[] buffer = new byte[1048576];

                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                final Boot boot = BootManager.getInstance().getBoot(this.bootIndex);
                if (boot != null && boot.bootIsInited()) {
                    byte[] bytes = bos.toByteArray();
                    if (bytes != null && bytes.length != 0) {
                        sleep(2000L);
                        LogUtil.i(logTag, "Begin update firmware...");
                        // A non-zero return means the upgrade did not start and leads to code 12;
                        // on 0 the outcome arrives later through onBootUpgradeStatus.
                        int code = boot.bootUpgrade(this.bootPlusApp, bytes, bytes.length, new IBootUpgradeCallback() {
                            @Override
                            public void onBootUpgradeStatus(int code) {
                                LogUtil.i(logTag, "upgrade status = " + code);
                                // Only status 0 marks success, reports 0 and calls
                                // bootReboot(1000); any other status just wakes the waiting
                                // thread, and upgraded stays false.
                                if (code == 0) {
                                    try {
                                        UpdateThread.this.upgraded = true;
                                        UpdateThread.this.callback.onCode(code);
                                        boot.bootReboot(1000);
                                    } catch (Exception ignored) {

                                    }
                                }

                                // The flag is set under the same lock that run() waits on, so a
                                // status that arrives before wait() starts is seen at the check
                                // and not lost.
                                synchronized (UpdateThread.this) {
                                    UpdateThread.this.statusReceived = true;
                                    UpdateThread.this.notify();
                                }
                            }
                        });
                        if (code != 0) {
                            this.callback.onCode(12);
                        } else {
                            // 等待升级回调，最长UPGRADE_TIMEOUT毫秒
                            synchronized (this) {
                                long now = System.currentTimeMillis();
                                if (!this.statusReceived) {
                                    this.wait(UPGRADE_TIMEOUT);
                                }
                                // wait() may return early on notify or spuriously. Only an elapsed
                                // time over 120000 ms is logged as a failure, and no code is sent
                                // for it beyond the 11 from finally.
                                if (System.currentTimeMillis() - now > (long) UPGRADE_TIMEOUT) {
                                    LogUtil.w(logTag, "Upgrade firmware to " + filename + " failed!!!");
                                }
                            }
                        }
                    } else if (this.callback != null) {
                        this.callback.onCode(9);
                    }
                } else {
                    if (this.callback != null) {
                        this.callback.onCode(12);
                    }

                    LogUtil.e(logTag, "boot is null or not initial");
                }
            } catch (FileNotFoundException e) {
                LogUtil.e(logTag, "", e);
            } catch (IOException e) {
                LogUtil.e(logTag, "", e);
            } catch (InterruptedException e) {
                LogUtil.e(logTag, "", e);
            } finally {
                if (is != null) {
                    IOUtils.closeIO(is);
                }

                if (bos != null) {
                    IOUtils.closeIO(bos);
                }

                // Runs after whichever branch ended the read and upgrade, including caught
                // exceptions, so a failure there still yields 11.
                if (!this.upgraded && this.callback != null) {
                    this.callback.onCode(11);
                }

                LogUtil.i(logTag, "Upgrade thread done");
            }

        }
    }

    public interface IOnUpdateCallback {
        void onCode(int code);
    }
}
