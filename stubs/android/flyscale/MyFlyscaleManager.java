// Stand-in for the Flyscale firmware's light manager (indicator and flash lights by index); it
// only keeps the colour last set for each light.
package android.flyscale;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MyFlyscaleManager {
    private static MyFlyscaleManager instance;
    private final Map<Integer, Integer> lightColors = new HashMap<Integer, Integer>();

    private MyFlyscaleManager() {
    }

    public static synchronized MyFlyscaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyFlyscaleManager();
        }
        return instance;
    }

    public synchronized void setLightColor(int light, int color) {
        lightColors.put(light, color);
    }

    public synchronized void turnOffLight(int light) {
        lightColors.remove(light);
    }
}
