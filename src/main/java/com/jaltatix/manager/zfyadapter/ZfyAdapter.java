/*
 * Declares a single method, handle, which receives one ZfyActiveSystemEventEnum value per call.
 */
package com.jaltatix.manager.zfyadapter;

//执法仪厂商适配接口，每个厂商把系统事件转成自己的硬件操作
public interface ZfyAdapter {

    void handle(ZfyActiveSystemEventEnum event);
}
