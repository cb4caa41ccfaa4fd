package com.jaltatix.api;

/**
 * Result of an AppAction call, delivered on the main thread.
 */
public interface ActionCallbackListener<T> {

    void onSuccess(T data);

    void onFailure(String message);
}
