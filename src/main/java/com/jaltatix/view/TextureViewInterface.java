package com.jaltatix.view;

/**
 * Common type of the video preview/session surfaces (MySurfaceView or a TextureView).
 */
public interface TextureViewInterface {
}
