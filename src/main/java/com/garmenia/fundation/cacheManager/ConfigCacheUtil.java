package com.garmenia.fundation.cacheManager;

public class ConfigCacheUtil {

	/** How a request treats cached answers; CONFIG_CACHE_REFRUSH_TIMEOUT always asks the server. */
	public enum ConfigCacheModel {
		CONFIG_CACHE_REFRUSH_TIMEOUT
	}
}
