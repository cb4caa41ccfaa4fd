/*
 * Polls a light sensor once a second and switches night vision when the stored NightVision
 * preference is 2. The Timer thread only posts to the service handler, so reading, parsing and
 * service calls run on that handler's thread. The timer is created once; later calls find
 * infraredLightTimer set and skip it.
 */
package com.jaltatix.device.handler;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LB01 extends DeviceHandler {
	private static final String TAG = LB01.class.getSimpleName();

	public LB01(PocService service) {
		super(service);
	}

	@Override
	public boolean startInfraredLightTimer() {
		Log.i(TAG, "startInfraredLightTimer");
		if (infraredLightTimer == null) {
			infraredLightTimer = new Timer();
			infraredLightTimerTask = new TimerTask() {
				@Override
				public void run() {
					service.getHandler().post(new Runnable() {
						@Override
						public void run() {
							try {
								String value_str = AndroidUtil
										.readFromDevice(
												"/sys/bus/spmi/devices/qpnp-vadc-15/light_adc");
								Log.e(TAG, "light_adc:" + value_str);

								// Takes the first space-separated token and the part after its
								// first colon. A reading like "a:12345 b" yields 12345, which
								// becomes 123 after dividing by 100.
								int light_value = Integer
										.parseInt(value_str.split(" ")[0]
												.split(":")[1]);
								light_value = light_value / 100;
								Log.e(TAG, "light_value:" + light_value);

								int state = AndroidUtil.loadSharedPreferences(
										service, "NightVision",
										Constant.getDefaultNightVision());
								// Values between the two thresholds leave night vision unchanged.
								// Any read or parse failure lands in the catch, so that tick is
								// skipped.
								if (state == 2) {
									if (light_value >= 5000) {
										service.closeNightVision(false);
									} else if (light_value <= 500) {
										service.openNightVision(false);
									}
								}
							} catch (Exception e) {
								Log.e(TAG,
										"startInfraredLightTimer:"
												+ e.getMessage());
							}
						}
					});
				}
			};
			infraredLightTimer.schedule(infraredLightTimerTask, 0, 1000);
		}
		return true;
	}
}
