/*
 * String constants used as keys for cached game and device values. Code that stores an entry and
 * code that reads it must use the same constant, because lookups match the string value exactly,
 * not the constant's name. IS_ENABLE_USE_GOOGLE_OBB has the same value as one of the meta-data
 * keys that EglsGameBase.init() reads.
 */
package com.norlavex.game.components;

/**
 * 缓存数据的Key
 */
public class EglsGameCache {
	
	public static final String PATH = "path";
	public static final String LOG = "log";
	public static final String PLATFORM ="platform";
	public static final String PLATFORM_CORE_NUM = "platformCoreNum";
	public static final String PLATFORM_DEVICE = "platformDevice";
	public static final String PLATFORM_VERSION = "platformVersion";
	public static final String PLATFORM_LOCALE = "platformLocale";
	/**
	 * This value is spelled differently from the constant's name, so readers must use the constant
	 * rather than retype the key.
	 */
	public static final String PLATFORM_RUN_ABI = "paltformRunAbi";
	public static final String PLATFORM_CPU = "platformCPU";
	public static final String APPLICATION_USE_MEMORY = "applicationUseMemory";
	public static final String PLATFORM_TOTAL_MEMORY = "platformTotalMemory";
	public static final String PLATFORM_AVAILABLE_MEMORY = "platformAvailableMemory";
	public static final String PLATFORM_VIRTUAL_BAR_SIZE = "platformVirtualBarSize";
	public static final String PLATFORM_CPU_MAX_FREQ = "platformCPUMaxFreq";
	public static final String PLATFORM_GPU_MAX_FREQ = "platformGPUMaxFreq";
	public static final String PLATFORM_IS_ROOT = "platformIsRoot";
	public static final String PLATFORM_IS_EMULATOR = "platformIsEmulator";
	public static final String SDK_VERSION = "sdkVersion";
	public static final String MAC_ADDRESS = "macAddress";
	public static final String SERIAL = "serial";	
	public static final String UID ="uid";
	public static final String WIFI ="wifi";
	public static final String BATTERY_STATE ="batteryState";
	public static final String NET_STATE = "netState";
	
	/** 是否启用谷歌OBB*/
	public static final String IS_ENABLE_USE_GOOGLE_OBB = "isEnableUseGoogleObb";
	/** 当前谷歌下载状态*/
	public static final String GOOGLE_OBB_STATE = "googleObbState";
	/** 谷歌下载进度*/
	public static final String GOOGLE_OBB_PROGRESS = "googleObbProgress";
	
	/**
	 * A key whose value is the literal string eglsAppId, unrelated to the EGLS_-prefixed meta-data
	 * key EglsGameBase reads.
	 */
	public static final String EGLS_APP_ID = "eglsAppId";
	/** 默认下标值(语言环境)*/
	public static final String DEFAULT_LANGUAGE_INDEX = "defaultLanguageIndex";
}
