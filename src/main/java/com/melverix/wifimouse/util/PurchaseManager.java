/*
 * Each getter reads a named boolean from the shared ConfigStore with false as its default. Each
 * setter can only write true, so a recorded flag stays set.
 */
package com.melverix.wifimouse.util;

import android.content.Context;

/**
 * The in-app purchases recorded on this phone, kept in the app's preferences. Only a purchase
 * that billing confirms sets a flag.
 */
public class PurchaseManager {

	private final ConfigStore store;

	public PurchaseManager(Context context) {
		// The store is fetched once per manager through its singleton accessor.
		store = ConfigStore.getInstance(context);
	}

	public boolean isFullVersion() {
		// The fullversion flag is only read here; no setter of this class writes it.
		return store.getBoolean("fullversion", false);
	}

	public boolean isFullKeyboardPurchased() {
		return store.getBoolean("fullkeyboard", false);
	}

	public void setFullKeyboardPurchased() {
		store.putBoolean("fullkeyboard", true);
	}

	public boolean isMediaControllerPurchased() {
		return store.getBoolean("mediacontroller", false);
	}

	public void setMediaControllerPurchased() {
		store.putBoolean("mediacontroller", true);
	}

	public boolean isJoystickPurchased() {
		return store.getBoolean("joystick", false);
	}

	public void setJoystickPurchased() {
		store.putBoolean("joystick", true);
	}

	public boolean isRemoteApplicationsPurchased() {
		return store.getBoolean("remoteapplications", false);
	}

	public void setRemoteApplicationsPurchased() {
		store.putBoolean("remoteapplications", true);
	}

	/**
	 * Records a finished share of the app. The code names nothing a share unlocks, so this opens
	 * no gate.
	 */
	public void grantShareBonus() {
		store.putBoolean("sharebonus", true);
	}
}
