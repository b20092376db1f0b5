/*
 * Caches localized strings in two levels, first by the key the repository's loader derives from a
 * class, then by Locale, ending in a ResourceKey-to-String map. getResource drives the flow:
 * hasMap checks the cache, loadResource asks the loader for strings and stores them through
 * addMap, and getResources reads them back. A null Locale is a valid cache key.
 */
package onyx.framework.localization;

import java.util.HashMap;
import java.util.Locale;

import onyx.framework.utils.ErrorLog;

class CustomMap {
    /**
     * Classes whose annotation gives the same key share one entry.
     */
    HashMap<String, HashMap<Locale, HashMap<ResourceKey, String>>> map;
	final BasicResourceRepository repository;
	
	public CustomMap(BasicResourceRepository repository) {
		this.repository = repository;
		map = new HashMap<String, HashMap<Locale, HashMap<ResourceKey, String>>>();
	}
	
	// Check if the map holds resources for the Class and Locale
	public boolean hasMap(Class<?> clazz, Locale locale) {
		
		String className;
		// A class with no key is never cached, so each request for it goes back to the loader.
		if ((className = repository.loader.getClassKey(clazz)) == null) {
			return false;
		}
		
		HashMap<Locale, HashMap<ResourceKey, String>> localeMap;
		if ((localeMap = map.get(className)) != null) {
			return localeMap.containsKey(locale);
		}
		return false;
	}
	
	// load the Strings for the Class and Locale into the map based on an annotation.
	private void loadResource(Class<?> clazz, Locale locale) {

		if (hasMap(clazz, locale)) {
			return;
		}
		
			
			HashMap<ResourceKey, String> resources;
			// When the loader returns null nothing is stored, so the next request tries the load
			// again.
			if ( (resources = repository.loader.getStrings(clazz, locale))!=null) {
				addMap(repository.loader.getClassKey(clazz), locale, resources);
			}
	}
	
	private void addMap(String key, Locale locale, HashMap<ResourceKey, String> map) {
	
		if (!this.map.containsKey(key)) {
			this.map.put(key, new HashMap<Locale, HashMap<ResourceKey, String>>());
		}
		// Replaces any map already stored for this key and locale.
		this.map.get(key).put(locale, map);
	}
	
	private  HashMap<ResourceKey, String> getResources(Class<?> clazz, Locale locale) {

		
		String className;
		// Execution continues with a null key after logging, so the lookup below finds no entry
		// unless one was stored under null.
		if ((className = repository.loader.getClassKey(clazz)) == null) {
			ErrorLog.getInstance().logDebug("Class ["+clazz.toString()+"] is missing resource data required for resource loader ["+repository.loader.toString()+"]");
		}
		
		HashMap<Locale, HashMap<ResourceKey, String>> pack;
		if ((pack = map.get(className)) != null) {
			return pack.get(locale);
		}
		return null;
	}
	
	public String getResource(Class<?> clazz, Locale locale, ResourceKey key) {
		
		if (!hasMap(clazz, locale)){ 
			loadResource(clazz, locale);
		}
		
		String resource = null;
		HashMap<ResourceKey, String> resources;
		if ((resources=getResources(clazz, locale))!=null) {
			// The repository builds keys as ResourceKey(key, ""), so the match depends on how
			// ResourceKey defines equality.
			resource = resources.get(key);
		}	
		return resource; 
	}
}
