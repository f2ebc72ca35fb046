package com.quaralia.frame.app;

import com.quaralia.frame.util.storage.config.ConfigManager;

public class GesturePasswordStore {
	
	public static void clearLockPattern(){
		ConfigManager.putValue(getLockPatternKey(), "");
	}
	
	public static void saveLockPattern(char[] pwd){
		ConfigManager.putValue(getLockPatternKey(), new String(pwd));
	}
	
	public static String loadLockPattern(){
		return ConfigManager.getValue(getLockPatternKey());
	}
	
	public static boolean hasLockPattern(){
		return loadLockPattern().length()>0;
	}
	
	public static String getLockPatternKey(){
		return "FrmConfigKeys_LockPattern";
	}
}
