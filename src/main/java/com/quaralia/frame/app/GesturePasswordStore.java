/*
 * Keeps the gesture lock pattern as a string under one fixed config key; clearing writes an empty
 * string, which hasLockPattern then reports as no pattern.
 */
package com.quaralia.frame.app;

import com.quaralia.frame.core.config.store.ConfigManager;

public class GesturePasswordStore {
	
	public static void clearLockPattern(){
		ConfigManager.setConfigValue(getLockPatternKey(), "");
	}
	
	public static void saveLockPattern(char[] pwd){
		ConfigManager.setConfigValue(getLockPatternKey(), new String(pwd));
	}
	
	public static String loadLockPattern(){
		return ConfigManager.getConfigValue(getLockPatternKey());
	}
	
	public static boolean hasLockPattern(){
		return loadLockPattern().length()>0;
	}
	
	public static String getLockPatternKey(){
		return "FrmConfigKeys_LockPattern";
	}
}
