/*
 * Callback naming the app that currently holds the glasses resource.
 */
package com.selvovel.glass3.platform.interfaces;

public interface ICheckGlxssResource {
    void onOccupied(String appName);
}
