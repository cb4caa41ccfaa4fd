package com.selvovel.glass3.core.lcd.client;

/**
 * Status listener accepted by GlassDisplay's second constructor (it declares no callbacks).
 */
public interface DisplayStatusListener {
}
