/*
 * Wraps the app-private SharedPreferences file "config" with typed getters and setters, so the
 * rest of the app reads and writes settings by key. Every put and remove calls commit, so the
 * write finishes before the call returns. getInstance hands out one shared instance.
 */
package com.melverix.wifimouse.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {

	private SharedPreferences preferences;
	
	private Context context;
	
	static volatile ConfigStore instance;
	
	public ConfigStore(Context context){
		this.context=context;
		preferences=this.context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	
	/**
	 * The first caller's context builds the shared store, and later contexts are ignored. The
	 * volatile field and the second null check inside the lock stop two racing threads from each
	 * building a store.
	 */
	public static ConfigStore getInstance(Context context){
		if(instance==null){
			synchronized (ConfigStore.class) {
				if(instance==null)
					instance=new ConfigStore(context);
			}
		}
		return instance;
	}
	
	public int getInt(String key,int defaultValue){
		return preferences.getInt(key, defaultValue);
	}
	
	public Long getLong(String key, Long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}
	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}

	public boolean getBoolean(String key,boolean defaultValue){
		return preferences.getBoolean(key,defaultValue);
	}
	
	public void putInt(String key,int value){
		preferences.edit().putInt(key, value).commit();
	}

	public void putLong(String key, Long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void putBoolean(String key,boolean value){
		preferences.edit().putBoolean(key,value).commit();
	}
	
}
