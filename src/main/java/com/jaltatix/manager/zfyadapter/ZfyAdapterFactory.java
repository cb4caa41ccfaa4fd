/*
 * Supplies a ZfyAdapter, either for a given Build or with no argument.
 */
package com.jaltatix.manager.zfyadapter;

import android.os.Build;

//执法仪适配器工厂
public interface ZfyAdapterFactory {

    ZfyAdapter getZfyAdapter(Build build);

    ZfyAdapter getZfyAdapter();
}
