/*
 * Consumes key code KEYCODE_F by returning true without acting on it; every other key returns
 * false.
 */
package com.jaltatix.device.handler;

import android.view.KeyEvent;

import com.jaltatix.PocService;

public class NFT10 extends DeviceHandler {
	private static final String TAG = NFT10.class.getSimpleName();

	public NFT10(PocService service) {
		super(service);
	}

	@Override
	public boolean handleKey(KeyEvent event) {
		int key = event.getKeyCode();
		if (key == KeyEvent.KEYCODE_F) {
			return true;
		}
		return false;
	}
}
