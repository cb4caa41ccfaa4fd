/*
 * Declares the callback through which raw camera frames reach CameraSession as byte arrays.
 */
package com.selvovel.glass3.platform.proxy.camera;

interface ICameraSession {
  interface IDataCallBack {
    void onFrame(byte[] frame);
  }
}
