/*
 * Shares the device's sensors among callers that each identify themselves with a string flag. A
 * sensor's hardware listener is registered when the first flag for that sensor type arrives and
 * removed when the last flag leaves. Sensors are found once in the constructor by scanning the
 * platform list. Every registration goes through registerSensorListener and
 * unregisterSensorListener, which also switch a per-type CPU hold on the service. All readings
 * reach the single MySensorEventListener. It turns light levels into night-vision on/off decisions
 * using build-specific averaging and thresholds. It also turns accelerometer readings into a 0 or
 * 180 degree camera orientation, proximity into a screen-off wake lock, and pressure and heart
 * rate into service notifications. Each register call must be paired with an unregister call using
 * the same flag, because only an empty flag list releases the sensor.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.manager.zfyadapter.VersionZfyAdapterFactory;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MySensorManager {
	/**
	 * Set by the first getInstance call; getInstance does no locking.
	 */
	private static MySensorManager instance;
	private static final String TAG = MySensorManager.class.getSimpleName();
	private PocService service = null;
	/**
	 * True while this class holds the proximity screen-off wake lock, so the lock is acquired once
	 * and released only if held.
	 */
	private boolean isProximityScreenOff = false;
	/**
	 * Holds the last sensor of each type in the platform list, or null when the device has none;
	 * null makes register and unregister return early.
	 */
	private Sensor lightSensor, proximitySensor, accSensor, magneticSensor, orientationSensor,pressureSensor,heartRateSensor;
	/**
	 * Each list acts as a reference count of callers: the hardware listener is registered when a
	 * list first reaches one entry and removed when it drops to zero.
	 */
	private ArrayList<String> flagArrayList_LightSensor = new ArrayList<String>();
	private ArrayList<String> flagArrayList_ProximitySensor = new ArrayList<String>();
	private ArrayList<String> flagArrayList_AccSensor = new ArrayList<String>();
	private ArrayList<String> flagArrayList_MagneticSensor = new ArrayList<String>();
	private ArrayList<String> flagArrayList_OrientationSensor = new ArrayList<String>();
	private ArrayList<String> flagArrayList_PressureSensor = new ArrayList<String>();
	private ArrayList<String> flagArrayList_HeartRateSensor = new ArrayList<String>();

	private MySensorEventListener mySensorEventListener;

	/**
	 * Returns the first instance ever built; the service passed on later calls is ignored.
	 */
	public static MySensorManager getInstance(PocService service) {
		if (instance == null) {
			instance = new MySensorManager(service);
		}
		return instance;
	}

	public MySensorManager(PocService service) {
		this.service = service;
		mySensorEventListener = new MySensorEventListener();

		SensorManager sensorManager = (SensorManager) service .getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensor = sensorManager.getSensorList(Sensor.TYPE_ALL);
		Log.i("Sensor", "数量：" + sensor.size());
		// Each type is matched on its own, so a device reporting two sensors of one type keeps the
		// later one.
		for (Sensor sr : sensor) {
			// The getters are wrapped so that a failing log call does not stop the type matching
			// below.
			try {
				Log.i("Sensor", "名字：" + sr.getName());
				Log.i("Sensor", "type:" + sr.getType());
				Log.i("Sensor", "vendor:" + sr.getVendor());
				Log.i("Sensor", "version:" + sr.getVersion());
				Log.i("Sensor", "resolution:" + sr.getResolution());
				Log.i("Sensor", "max range:" + sr.getMaximumRange());
				Log.i("Sensor", "power:" + sr.getPower());
			} catch (Exception e) {
				Log.i("Sensor", "Exception：" + sensor.size());
			}

			if (sr.getType() == Sensor.TYPE_PROXIMITY) {
				proximitySensor = sr;
			}
			if (sr.getType() == Sensor.TYPE_LIGHT) {
				lightSensor = sr;
			}
			if (sr.getType() == Sensor.TYPE_ACCELEROMETER) {
				accSensor = sr;
			}
			if (sr.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticSensor = sr;
			}
			if (sr.getType() == Sensor.TYPE_ORIENTATION) {
				orientationSensor = sr;
			}
			if (sr.getType() == Sensor.TYPE_PRESSURE) {
				pressureSensor = sr;
			}
			if (sr.getType() == Sensor.TYPE_HEART_RATE) {
				heartRateSensor = sr;
			}
		}

	}

	/**
	 * Null means the device lacks this sensor type, so the call does nothing and no CPU hold is
	 * taken.
	 */
	private void registerSensorListener(Sensor sensor,int samplingPeriodUs){
		if(null == sensor){
			return;
		}

		// Catching Error as well as Exception keeps platforms that lack the FIFO and string-type
		// getters from aborting the registration.
		try {
			Log.i(TAG, "registerSensorListener");
			Log.i(TAG, "sensor FifoMaxEventCount:" + sensor.getFifoMaxEventCount());
			Log.i(TAG, "sensor FifoReservedEventCount:" + sensor.getFifoReservedEventCount());
			Log.i(TAG, "sensor MaximumRange:" + sensor.getMaximumRange());
			Log.i(TAG, "sensor Name:" + sensor.getName());
			Log.i(TAG, "sensor Power:" + sensor.getPower());
			Log.i(TAG, "sensor Resolution:" + sensor.getResolution());
			Log.i(TAG, "sensor StringType:" + sensor.getStringType());
			Log.i(TAG, "sensor Type:" + sensor.getType());
			Log.i(TAG, "sensor Vendor:" + sensor.getVendor());
			Log.i(TAG, "sensor Version:" + sensor.getVersion());
		} catch (Exception e) {
			Log.i(TAG, "sensor Exception:" + e.getMessage());
		} catch (Error e) {
			Log.i(TAG, "sensor Error:" + e.getMessage());
		}

		SensorManager sensorManager = (SensorManager) service .getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(mySensorEventListener, sensor, samplingPeriodUs);
		// The CPU hold key is the sensor flag constant plus the type number, so each sensor type
		// takes and releases its own key; unregisterSensorListener passes true with the same key.
		service.setCanReleaseCpu(false, Constant.CanReleaseCPUFlag_Sensor+sensor.getType());
	}

	private void unregisterSensorListener(Sensor sensor) {
		if(null == sensor){
			return;
		}
		SensorManager sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(mySensorEventListener, sensor);
		service.setCanReleaseCpu(true, Constant.CanReleaseCPUFlag_Sensor+sensor.getType());
	}

	/**
	 * Example: registering flag "a" and then flag "b" registers the sensor once, on "a"; the call
	 * for "b" only grows the list to two entries.
	 */
	public void registerLightSensorListener(String flag) {
		Log.d(TAG, "registerLightSensorListener");
		if(!flagArrayList_LightSensor.contains(flag)){
			flagArrayList_LightSensor.add(flag);
		}
		if(flagArrayList_LightSensor.size() == 1){
			// Light uses the faster game delay, except on the aqy build, which samples at the
			// normal rate.
			int samplingPeriod =SensorManager.SENSOR_DELAY_GAME;
			if(Config.VersionType == Config.VERSION_zfy_aqy){
				samplingPeriod = SensorManager.SENSOR_DELAY_NORMAL;
			}
			registerSensorListener(lightSensor,samplingPeriod);
			// The ntdz adapter's dealNight runs only when this call registered the sensor; it is
			// matched by removeLightCallBack in unregisterLightSensorListener.
			if(Config.VersionType == Config.VERSION_zfy_ntdz){
				NtdzZfyManager ntdzZfyManager = (NtdzZfyManager)VersionZfyAdapterFactory.getInstance(service).getZfyAdapter();
				ntdzZfyManager.dealNight();
			}
		}
	}

	public void registerAccSensorListener(String flag) {
		Log.d(TAG, "registerAccSensorListener");
		if(!flagArrayList_AccSensor.contains(flag)){
			flagArrayList_AccSensor.add(flag);
		}
		if(flagArrayList_AccSensor.size() == 1){
			// The literal 3 is the value of SensorManager.SENSOR_DELAY_NORMAL, used for every
			// sensor type except light.
			registerSensorListener(accSensor, 3);
		}
	}

	public void registerProximitySensorListener(String flag) {
		Log.d(TAG, "registerProximitySensorListener");
		if (!flagArrayList_ProximitySensor.contains(flag)) {
			flagArrayList_ProximitySensor.add(flag);
		}
		if (flagArrayList_ProximitySensor.size() == 1) {
			registerSensorListener(proximitySensor, 3);
		}
	}

	public void registerMagneticSensorListener(String flag) {
		Log.d(TAG, "registerMagneticSensorListener");
		if (!flagArrayList_MagneticSensor.contains(flag)) {
			flagArrayList_MagneticSensor.add(flag);
		}
		if (flagArrayList_MagneticSensor.size() == 1) {
			registerSensorListener(magneticSensor, 3);
		}
	}

	public void registerOrientationSensorListener(String flag) {
		Log.d(TAG, "registerOrientationSensorListener");
		if (!flagArrayList_OrientationSensor.contains(flag)) {
			flagArrayList_OrientationSensor.add(flag);
		}
		if (flagArrayList_OrientationSensor.size() == 1) {
			registerSensorListener(orientationSensor, 3);
		}
	}

	public void registerPressureSensorListener(String flag) {
		Log.d(TAG, "registerPressureSensorListener");
		if (!flagArrayList_PressureSensor.contains(flag)) {
			flagArrayList_PressureSensor.add(flag);
		}
		if (flagArrayList_PressureSensor.size() == 1) {
			registerSensorListener(pressureSensor, 3);
		}
	}

	public void registerHeartRateSensorListener(String flag) {
		Log.d(TAG, "registerHeartRateSensorListener");
		if (!flagArrayList_HeartRateSensor.contains(flag)) {
			flagArrayList_HeartRateSensor.add(flag);
		}
		if (flagArrayList_HeartRateSensor.size() == 1) {
			registerSensorListener(heartRateSensor, 3);
		}
	}

	public void unregisterHeartRateSensorListener(String flag) {

		Log.d(TAG, "unregisterHeartRateSensorListener:" + flag);
		// Removing an absent flag leaves the list unchanged; the sensor is released only once the
		// list is empty.
		flagArrayList_HeartRateSensor.remove(flag);
		if (flagArrayList_HeartRateSensor.size() == 0) {
			Log.d(TAG, "unregisterHeartRateSensorListener");
			unregisterSensorListener(heartRateSensor);
		}
	}

	public void unregisterPressureSensorListener(String flag) {

		Log.d(TAG, "unregisterPressureSensorListener:" + flag);
		flagArrayList_PressureSensor.remove(flag);
		if (flagArrayList_PressureSensor.size() == 0) {
			Log.d(TAG, "unregisterPressureSensorListener");
			unregisterSensorListener(pressureSensor);
		}
	}

	public void unregisterOrientationSensorListener(String flag) {

		Log.d(TAG, "unregisterOrientationSensorListener:" + flag);
		flagArrayList_OrientationSensor.remove(flag);
		if (flagArrayList_OrientationSensor.size() == 0) {
			Log.d(TAG, "unregisterOrientationSensorListener");
			unregisterSensorListener(orientationSensor);
		}
	}

	public void unregisterProximitySensorListener(String flag) {
		Log.d(TAG, "unregisterProximitySensorListener:" + flag);

		flagArrayList_ProximitySensor.remove(flag);
		if (flagArrayList_ProximitySensor.size() == 0) {
			Log.d(TAG, "unregisterProximitySensorListener");
			unregisterSensorListener(proximitySensor);
			// The screen-off wake lock is dropped here too, because once the listener is gone no
			// far reading arrives to release it.
			if (isProximityScreenOff) {
				AndroidUtil.releaseProximityScreenOffWakeLock();
				isProximityScreenOff = false;
			}
		}
	}

	public void unregisterLightSensorListener(String flag) {

		Log.d(TAG, "unregisterLightSensorListener:" + flag);
		flagArrayList_LightSensor.remove(flag);
		if (flagArrayList_LightSensor.size() == 0) {
			Log.d(TAG, "unregisterLightSensorListener");
			unregisterSensorListener(lightSensor);
			if(Config.VersionType == Config.VERSION_zfy_ntdz){
				NtdzZfyManager ntdzZfyManager = (NtdzZfyManager)VersionZfyAdapterFactory.getInstance(service).getZfyAdapter();
				ntdzZfyManager.removeLightCallBack();
			}
		}
	}

	public void unregisterAccSensorListener(String flag) {

		Log.d(TAG, "unregisterAccSensorListener:" + flag);
		flagArrayList_AccSensor.remove(flag);
		if (flagArrayList_AccSensor.size() == 0) {
			Log.d(TAG, "unregisterAccSensorListener");
			unregisterSensorListener(accSensor);
		}
	}

	public void unregisterMagneticSensorListener(String flag) {

		Log.d(TAG, "unregisterMagneticSensorListener:" + flag);
		flagArrayList_MagneticSensor.remove(flag);
		if (flagArrayList_MagneticSensor.size() == 0) {
			Log.d(TAG, "unregisterMagneticSensorListener");
			unregisterSensorListener(magneticSensor);
		}
	}

	class MySensorEventListener implements SensorEventListener {
		/**
		 * Band for the hytera/yiyun branch: a bright average within 30 of the stored reference in
		 * either direction, exclusive, is ignored.
		 */
		private static final int LIGHT_INTENT_VALVE_VALUE_HIGH = 30;
		private static final int LIGHT_INTENT_VALVE_VALUE_LOW = -30;
		/**
		 * The tvz580 and default branches overwrite these thresholds on each event; the
		 * hytera/yiyun branch uses whatever they hold, 10 and 100 as initialised.
		 */
		private int LIGHT_INTEN_REDCUT_ON = 10;
		private int LIGHT_INTEN_REDCUT_OFF = 100;
		/**
		 * Slot 1 keeps the last bright average that set diff_flag; it is copied into slot 0, the
		 * reference, on the next dark average.
		 */
		private  float [] swIntenBuf= {0 , 0};
		private  int  diff_flag  = 0;
		/**
		 * Sample buffer indexed by lightCount; all eight slots feed the trimmed mean, while the
		 * tvz580 path uses only slots 0 to 4.
		 */
		private float[] lightArray = new float[8];
		private float lastActiveLightStrength;
		private int lightCount;
		/**
		 * Degree is the orientation just computed and startDegree the last one acted on, so only
		 * changes are forwarded.
		 */
		private int Degree = 0;
		private int startDegree = 0;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			Log.d(TAG, "onAccuracyChanged:" + sensor.getName() + ":" + accuracy);
		}


		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
				float light_strength = event.values[0];
				float currentValue = 0;
				Log.i(TAG, "light_strength:" + light_strength);

				// Light readings act only when the stored NightVision preference equals 2; any
				// other value leaves night vision untouched.
				if (AndroidUtil.loadSharedPreferences(service, "NightVision", Integer.valueOf(Constant.getDefaultNightVision())).intValue() != 2) {
					return;
				}
				if(Build.MODEL.equals("tvz580")){
					LIGHT_INTEN_REDCUT_ON = 200 ;
					LIGHT_INTEN_REDCUT_OFF = 1500  ;

					// This path writes only slots 0 to 4, so slots 5 to 7 stay zero, and summing
					// all eight then dividing by 5 averages the last five readings. Example: 100,
					// 200, 300, 400 and 500 average 300, which lies between 200 and 1500, so night
					// vision keeps its state.
					lightArray[lightCount] = light_strength;
					if(lightCount == 4){
						lightCount = 0;
						float sum = 0;
						for (int i = 0; i < lightArray.length; i++) {
							sum += lightArray[i];
						}
						currentValue = sum / 5;

						Log.i(TAG, "currentValue:" + currentValue);
						if (currentValue <= this.LIGHT_INTEN_REDCUT_ON) {
							if(!service.getDeviceManager().isNightVisionOpen()){
								service.getDeviceManager().setNightVision(true);
							}
						} else if(currentValue >= this.LIGHT_INTEN_REDCUT_OFF){
							if(service.getDeviceManager().isNightVisionOpen()){
								service.getDeviceManager().setNightVision(false);
							}
						}
						return;
					} else {
						lightCount ++;
					}
				} else if (Config.VersionType == Config.VERSION_zfy_hytera || Config.VersionType == Config.VERSION_zfy_yiyun) {
					lightArray[lightCount] = light_strength;
					// A decision is made once every eight samples; in between, the event only
					// advances lightCount.
					if(lightCount == lightArray.length-1){
						lightCount = 0;
						float sum = 0;

						// Trimmed mean: drop the two lowest and two highest samples
						Arrays.sort(lightArray);
						for (int i = 2; i < lightArray.length-2; i++) {
							sum += lightArray[i];
						}
						// Example: sorted samples 5, 8, 20, 22, 24, 26, 90 and 300 keep
						// 20+22+24+26 = 92, and dividing by 4 gives 23, so one bright flash does
						// not skew the result.
						currentValue = sum / (lightArray.length-4);

						Log.i(TAG, "currentValue:" + currentValue);

						if (currentValue <= this.LIGHT_INTEN_REDCUT_ON) {
							swIntenBuf[0] = swIntenBuf[1];
							if(!service.getDeviceManager().isNightVisionOpen()){
								service.getDeviceManager().setNightVision(true);
							}
						} else if(currentValue >= this.LIGHT_INTEN_REDCUT_OFF){

							// Example: reference 0 and average 120 give a differ of 120, outside
							// the band. With diff_flag at 0, 120 is stored in slot 1, the flag is
							// set and night vision is turned off. The next bright average outside
							// the band clears slot 1 and the flag.
							float differ = currentValue - swIntenBuf[0];
							Log.i(TAG, "differ:" + differ);
							if (differ < LIGHT_INTENT_VALVE_VALUE_HIGH
									&& differ > LIGHT_INTENT_VALVE_VALUE_LOW) {
								Log.i(TAG, "light sensor do nothing " + swIntenBuf[0]);
								return;
							}

							Log.i(TAG, "diff_flag:" + diff_flag);
							if(diff_flag == 1){
								swIntenBuf[1] = 0 ;
								diff_flag  = 0 ;
								if(service.getDeviceManager().isNightVisionOpen()){
									service.getDeviceManager().setNightVision(false);
								}
							}else{
								swIntenBuf[1] = currentValue ;
								diff_flag  = 1 ;
								if(service.getDeviceManager().isNightVisionOpen()){
									service.getDeviceManager().setNightVision(false);
								}
							}
						}
						return;
					} else {
						lightCount ++;
					}

				}else if (Config.VersionType == Config.VERSION_zfy_aqy) {

					// A reading of exactly 133 is discarded before any threshold check.
					if (light_strength == 133) {
						return;
					}
					// Between 50 and 80, exclusive, neither branch fires, so the current
					// night-vision state is kept as hysteresis.
					if (light_strength >= 80) {
						if (service.getDeviceManager().isNightVisionOpen()) {
							service.getDeviceManager().setNightVision(false);
						}
					} else if (light_strength  <= 50) {
						if (!service.getDeviceManager().isNightVisionOpen()) {
							service.getDeviceManager().setNightVision(true);
						}
					}
				}else {
					// Defaults of 10 and 40 are reset on every event, then replaced by the device
					// handler's red-cut values when those are positive.
					LIGHT_INTEN_REDCUT_ON = 10 ;
					LIGHT_INTEN_REDCUT_OFF = 40  ;

					if(service.getMainView() != null
							&& service.getMainView().GetDeviceHandler() != null){
						if(service.getMainView().GetDeviceHandler().getRedCutOn() > 0){
							LIGHT_INTEN_REDCUT_ON = service.getMainView().GetDeviceHandler().getRedCutOn();
						}
						if(service.getMainView().GetDeviceHandler().getRedCutOff() > 0){
							LIGHT_INTEN_REDCUT_OFF = service.getMainView().GetDeviceHandler().getRedCutOff();
						}
					}

					// Readings strictly between the two thresholds leave night vision as it is.
					if(light_strength  <= this.LIGHT_INTEN_REDCUT_ON){
						if(!service.getDeviceManager().isNightVisionOpen()){
							service.getDeviceManager().setNightVision(true);
						}
					}else if(light_strength >= LIGHT_INTEN_REDCUT_OFF){
						if(service.getDeviceManager().isNightVisionOpen()){
							service.getDeviceManager().setNightVision(false);
						}
					}
				}
			} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float accelerometer_x = event.values[0];
				float accelerometer_y = event.values[1];
				float accelerometer_z = event.values[2];
				Log.i(TAG, " ACCELEROMETER:" + accelerometer_x + "," + accelerometer_y + "," + accelerometer_z);
				// Fall detection receives every accelerometer sample before the orientation logic,
				// which may return early.
				FallDetectionManager2.setAccelerometerValues(event.values);

				// When x has the largest magnitude, orientation is left unchanged. Otherwise the
				// larger of y and z decides, with positive meaning 0 and negative 180. Example:
				// (0.5, -9.8, 0.3) picks y, which is negative, so 180.
				if(Math.abs(accelerometer_x) > Math.abs(accelerometer_y) && Math.abs(accelerometer_x) > Math.abs(accelerometer_z)){
					return;
				}else if(Math.abs(accelerometer_y) > Math.abs(accelerometer_z)){
					if(accelerometer_y > 0){
						Degree = 0;
					}else {
						Degree = 180;
					}
				}else {
					if(accelerometer_z > 0){
						Degree = 0;
					}else {
						Degree = 180;
					}
				}

				if (startDegree != Degree) {
					startDegree = Degree;
					Log.i(TAG, " startDegree = " + startDegree);
					// startDegree is updated even when the config check fails, so a later change
					// is measured from the new value.
					if(Config.needRegisterAccSensorListener()){
						service.getMainView().getVideoRecoderManager().setHytraCameraOrientation(startDegree);
					}
				}

			} else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				Log.d(TAG, "PROXIMITY：" + event.values[0]);
				// Readings at or below 3 count as near; the lock is taken only while the screen is
				// on, and any farther reading releases it.
				if (event.values[0] <= 3) {
					if (!isProximityScreenOff && AndroidUtil.isScreenOn(service)) {
						isProximityScreenOff = true;
						AndroidUtil.acquireProximityScreenOffWakeLock(service);
					}
				} else {
					if (isProximityScreenOff) {
						AndroidUtil.releaseProximityScreenOffWakeLock();
					}
					isProximityScreenOff = false;
				}
			} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

			} else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				// Multiplying by 100, rounding and dividing as float keeps two decimals for the
				// log.
				Log.d(TAG, "方位角：" + (float) Math.round(event.values[0] * 100) / 100);
				Log.d(TAG, "倾斜角：" + (float) Math.round(event.values[1] * 100) / 100);
				Log.d(TAG, "滚动角：" + (float) Math.round(event.values[2] * 100) / 100);
			} else if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
				float pressure = event.values[0];// 环境大气压
				double altitude = 0;// 海拔高度 结果单位是M

				Log.d(TAG, "气压:" + pressure);
				// US symbols force a dot as decimal separator, so the formatted text parses with
				// Double.parseDouble whatever the device locale.
				DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
				decimalFormat.getRoundingMode();
				String pressString = decimalFormat.format(pressure);
				double jieguo = Double.parseDouble(pressString);
				// The pressure, rounded to two decimals, goes through a power-law formula against
				// 1013.25. At exactly 1013.25 the ratio is 1 and the result is 0.00; lower
				// pressure gives a positive value.
				String result = decimalFormat.format(44330000 * (1 - Math.pow(jieguo / 1013.25, 1 / 5255.0)));
				altitude = Double.valueOf(result);
				Log.d(TAG, "海拔:" + altitude);
				
				// Only the ZIVER build forwards the altitude; other builds just log it.
				if (Config.VersionType == Config.VERSION_ZIVER) {
					service.notifyAltitude(altitude);
				}
				
			} else if (event.sensor.getType() == Sensor.TYPE_HEART_RATE) {
				float heartRate = event.values[0];
				Log.d(TAG, "心率:" + heartRate);
				
				// Readings of zero or below, or of 1000 or above, are dropped before notification.
				if(Config.VersionType == Config.VERSION_ZIVER && heartRate > 0 && heartRate < 1000){
					service.notifyHeartRate(heartRate);
				}
			}
		}

	}

	/**
	 * Static, so it can be called before an instance exists; the scan stops at the first sensor of
	 * the requested type.
	 */
	public static boolean hasSensor(Context context,int sensorType) {
		boolean hasSensor = false;
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensors) {
			if (sensor.getType() == sensorType) {
				hasSensor = true;
				break;
			}
		}
		Log.d(TAG,"hasSensor:"+hasSensor);
		return hasSensor;
	}
}
