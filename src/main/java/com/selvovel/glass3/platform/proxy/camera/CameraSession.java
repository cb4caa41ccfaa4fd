/*
 * Gives callers one camera session on top of the shared CameraProxy singleton; nearly every method
 * forwards to it. Frames passed to mCallBack go into a bounded queue. A separate FrameThread takes
 * them and hands them to the user's IFrameCallback, so the caller of onFrame never waits on user
 * code. initCamera, called directly or through the two-argument constructor, must run before any
 * other method, since they dereference cameraProxy. closeCamera and release stop the frame thread
 * and drop any queued frames.
 */
package com.selvovel.glass3.platform.proxy.camera;

import android.view.Surface;
import android.view.View;

import com.selvovel.glass3.core.camera.client.CameraException;
import com.selvovel.glass3.core.camera.client.IFrameCallback;
import com.selvovel.glass3.core.camera.client.IRenderFrameCallback;
import com.selvovel.glass3.core.camera.client.PictureCallback;
import com.selvovel.glass3.core.camera.client.RecordAudioListener;
import com.selvovel.glass3.core.camera.client.RecordStatusListener;
import com.selvovel.glass3.core.camera.client.ShutterCallback;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.platform.IGlass3Device;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class CameraSession implements ICameraSession {
  /**
   * Receives the nonzero result of enableFrameCallback as an error code.
   */
  protected CameraSessionListener mCameraSessionListener;
  protected IFrameCallback mFrameCallback;

  /**
   * A frame is queued only while a frame callback is set. offer drops the frame instead of
   * blocking when 10 frames are already waiting.
   */
  protected ICameraSession.IDataCallBack mCallBack = new IDataCallBack() {
    @Override
    public void onFrame(final byte[] frame) {
      if (CameraSession.this.mFrameCallback != null) {

        frameQueue.offer(frame);
      }
    }
  };

  private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(10);

  private CameraProxy cameraProxy;

  private FrameThread frameThread;

  /**
   * Leaves cameraProxy null; initCamera must be called before any other method.
   */
  public CameraSession() {
  }

  public CameraSession(IGlass3Device device, CameraSessionListener listener) {
    initCamera(device, listener);
  }

  public void initCamera(IGlass3Device device, CameraSessionListener listener) {
    mCameraSessionListener = listener;
    cameraProxy = CameraProxy.getInstance();
    // Registers this session with the singleton proxy, which all sessions share.
    cameraProxy.init(this, device);
  }

  public void openCamera(IGlass3Device device, int width, int height, int fps) {
    cameraProxy.openCamera(this, device, width, height, fps);
  }

  public void openCamera(IGlass3Device device, int width, int height, int fps, int fov)
      throws CameraException {
    cameraProxy.openCamera(this, device, width, height, fps, fov);
  }

  public List<Size> getSupportedPreviewSizeList() {
    return CameraProxy.getInstance().getSupportedPreviewSizeList();
  }

  public void setFrameCallback(IFrameCallback callback) throws CameraException {
    // Fails before any state changes when the camera is not connected.
    if (!cameraProxy.isCameraConnected()) throw new CameraException(2);
    mFrameCallback = callback;
    // A new thread is started only when none exists or the previous one has ended, for example
    // after closeCamera interrupted it.
    if (frameThread == null || !frameThread.isAlive()) {
      frameThread = new FrameThread();
      frameThread.running = true;
      frameThread.start();
    }
    // The thread keeps running even when enabling fails; the failure is only reported to the
    // listener.
    int ret = cameraProxy.enableFrameCallback();
    if (ret != 0 && mCameraSessionListener != null) {
      mCameraSessionListener.onError(ret);
    }
  }

  public void closeCamera() {
    try {
      cameraProxy.detachSession(this);
      // The finally block stops the thread and clears the queue even when detaching or closing
      // throws.
      cameraProxy.closeCamera();
    } catch (CameraException e) {
      e.printStackTrace();
    } finally {
      if (frameThread != null) {
        frameThread.running = false;
        // Interrupting wakes the thread if it is blocked in take(); setting running to false alone
        // would not.
        frameThread.interrupt();
        frameThread = null;
      }
      // Drops stale frames so that a later frame thread does not deliver them.
      frameQueue.clear();
    }
  }

  public void setFov(int fov) {
    try {
      cameraProxy.setFov(fov);
    } catch (CameraException e) {
      e.printStackTrace();
    }
  }

  public void changeReesolution(int width, int height, int fps) {
    try {
      cameraProxy.changeResolution(width, height, fps);
    } catch (CameraException e) {
      e.printStackTrace();
    }
  }

  public void setRecordParameter(RecordParameter parameter) throws CameraException {
    cameraProxy.setRecordParameter(parameter);
  }

  public void setRecordBitRate(int bitRate) {
    cameraProxy.setRecordBitRate(bitRate);
  }

  public void setRecordSampleRate(int sampleRate) throws CameraException {
    cameraProxy.setRecordSampleRate(sampleRate);
  }

  /**
   * Always returns 0; a CameraException is only printed.
   */
  public int startRecording() {
    try {
      cameraProxy.startRecording();
    } catch (CameraException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public int startRecording(RecordStatusListener callback) {
    try {
      cameraProxy.startRecording(callback);
    } catch (CameraException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public int startRecording(RecordStatusListener callback, RecordAudioListener audioCallback)
      throws CameraException {

    return cameraProxy.startRecording(callback, audioCallback);
  }

  public int startRecording(String fileName, RecordStatusListener callback) {
    if (cameraProxy != null) {
      try {
        // Returns the proxy's result, but 0 after an exception or with no proxy, so callers cannot
        // tell these cases from a 0 result.
        return cameraProxy.startRecording(fileName, callback);
      } catch (CameraException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  public int startRecording(
      String fileName, RecordStatusListener callback, RecordAudioListener audioCallback)
      throws CameraException {

    return cameraProxy.startRecording(fileName, callback, audioCallback);
  }

  public void startRenderCameraStream(View view, IRenderFrameCallback sender, int intervalTime)
      throws CameraException {
    cameraProxy.startRenderCameraStream(view, sender, intervalTime);
  }

  public boolean isRecording() {
    return cameraProxy.isRecording();
  }

  public void pauseRecording() {
    cameraProxy.pauseRecording();
  }

  public void reStartRecording() {
    cameraProxy.restartRecording();
  }

  public int stopRecording() {
    if (cameraProxy != null) {
      return cameraProxy.stopRecording();
    }
    return 0;
  }

  public void stopRenderStream() {
    // Skipped when the camera is not connected.
    if (isCameraConnected()) {
      cameraProxy.stopRenderStream();
    }
  }

  public void addSurface(Surface surface, boolean isRecordable) {
    try {
      cameraProxy.addSurface(surface, isRecordable);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeSurface(Surface id) {
    try {
      cameraProxy.removeSurface(id);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isCameraOpened() {
    return cameraProxy.isCameraOpened();
  }

  public boolean isCameraConnected() {
    return cameraProxy.isCameraConnected();
  }

  public CameraCapability getCameraCapability() throws CameraException {
    return cameraProxy.getCameraCapability();
  }

  public void takePicture(String pictureFileName) throws CameraException {
    cameraProxy.takePicture(pictureFileName);
  }

  public void takePicture(ShutterCallback shutterCallback, PictureCallback callback, PictureCallback callback2)
      throws CameraException {
    cameraProxy.takePicture(shutterCallback, callback, callback2);
  }

  public void release() {
    // Closes while the proxy is still set, then drops it; initCamera is needed before the session
    // can be used again.
    if (cameraProxy != null) closeCamera();
    cameraProxy = null;
  }

  public void setEc(int ec) {
    // The value is ignored unless the camera is open.
    if (cameraProxy != null && cameraProxy.isCameraOpened()) {
      cameraProxy.setEc(ec);
    }
  }

  class FrameThread extends Thread {
    /**
     * Written by closeCamera from another thread; the interrupt is what ends a thread blocked in
     * take().
     */
    private boolean running = true;

    public FrameThread() {
    }

    @Override
    public void run() {
      while (running) {
        try {
          byte[] frame = frameQueue.take();
          // mFrameCallback is read again for each frame, so replacing it takes effect on the next
          // frame.
          if (mFrameCallback != null) {
            mFrameCallback.onFrameAvailable(frame);
          }
        } catch (InterruptedException e) {
          running = false;
        }
      }
    }
  }
}
