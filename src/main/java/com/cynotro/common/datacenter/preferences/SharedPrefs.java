/*
 * Static helpers that read and write single values in a named SharedPreferences file, opening the
 * file by name and access mode through the given Context on each call. Every overload without a
 * mode argument forwards to the one that takes it, passing Context.MODE_PRIVATE. Read overloads
 * without a default forward with 0, 0L, false or null. Writes go through an Editor and apply(), so
 * readers see the new value at once while the disk write happens in the background. putAll batches
 * several typed values into one Editor and one apply.
 */
package com.cynotro.common.datacenter.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyCharacterMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SharedPrefs {

	//移除
	protected static void remove(Context context, String spName, String key) {
		// Removing an absent key leaves the file as it was, and apply() queues the disk write
		// without blocking the caller.
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
				.remove(key).apply();
	}

	/*******************write data to sharedPreference**********************/
	protected static void putFloat(Context context, String spName, String key, float value) {
		putFloat(context, spName, key, value, Context.MODE_PRIVATE);
	}
	
	//写Float
	protected static void putFloat(Context context,String spName, String key, float value ,int mode) {
		context.getSharedPreferences(spName, mode).edit().putFloat(key, value).apply();
	}

	protected static void putInt(Context context, String spName, String key, int value) {
		putInt(context, spName, key, value, Context.MODE_PRIVATE);
	}
	
	//写入int
	protected static void putInt(Context context, String spName, String key, int value, int mode) {
		context.getSharedPreferences(spName, mode).edit().putInt(key, value)
				.apply();
	}
	
	protected static void putLong(Context context, String spName, String key, long value) {
		putLong(context, spName, key, value, Context.MODE_PRIVATE);
	}

	//写入long
	protected static void putLong(Context context, String spName, String key, long value, int mode) {
		context.getSharedPreferences(spName, mode).edit().putLong(key, value)
				.apply();
	}
	
	protected static void putString(Context context, String spName, String key, String value) {
		putString(context, spName, key, value, Context.MODE_PRIVATE);
	}

	//写入字符串
	protected static void putString(Context context, String spName, String key, String value, int mode) {
		context.getSharedPreferences(spName, mode).edit().putString(key, value)
				.apply();
	}
	
	protected static void putStringSet(Context context, String spName, String key, Set<String> value) {
		putStringSet(context, spName, key, value, Context.MODE_PRIVATE);
	}
	
	protected static void putStringSet(Context context, String spName, String key, Set<String> value, int mode) {
		context.getSharedPreferences(spName, mode).edit().putStringSet(key, value)
		.apply();
	}

	protected static void putBoolean(Context context,String spName,String key,boolean value){
		putBoolean(context,spName,key,value,Context.MODE_PRIVATE);
	}
	
	//写入Boolean值
	protected static void putBoolean(Context context,String spName,String key,boolean value,int mode){
		context.getSharedPreferences(spName, mode).edit()
		.putBoolean(key, value).apply();
	}
	
	/**
	 * Fills one Editor from the map and applies it once, so all the entries land together. Each
	 * value is matched by runtime type in the order Boolean, String, Integer, Long, Float, Set,
	 * and a Set is written as a string set without its elements being checked. Any other value,
	 * including null or a Double, throws before apply() is reached, so none of the batch is
	 * written. For example, 3 is an Integer and goes through putInt, but 3.0 is a Double and
	 * aborts the whole map.
	 */
	protected static void putAll(Context context,String spName, Map<String,Object> keyValue, int mode) throws KeyCharacterMap.UnavailableException{
		SharedPreferences.Editor editor = context.getSharedPreferences(spName, mode).edit();
		for(Iterator<String> iterator=keyValue.keySet().iterator();iterator.hasNext();){
			String keyStr = iterator.next();
			Object valueObj = keyValue.get(keyStr);
			if(valueObj instanceof Boolean){
				// The cast unboxes the wrapper type that the instanceof check has just matched.
				editor.putBoolean(keyStr, (boolean) valueObj);
			}else if(valueObj instanceof String){
				editor.putString(keyStr, (String) valueObj);
			}else if(valueObj instanceof Integer){
				editor.putInt(keyStr, (Integer) valueObj);
			}else if(valueObj instanceof Long){
				editor.putLong(keyStr, (long) valueObj);
			}else if(valueObj instanceof Float){
				editor.putFloat(keyStr, (float) valueObj);
			}else if(valueObj instanceof Set){
				editor.putStringSet(keyStr, (Set<String>) valueObj);
			}else{
				throw new KeyCharacterMap.UnavailableException("unvalid param:keyValue");
			}
		}
		editor.apply();
	}
	
	/*******************get data from sharedPreference**********************/
	
	protected static float getFloat(Context context,String spName, String key, float defValue) {
		return getFloat(context, spName, key, defValue, Context.MODE_PRIVATE);
	}
	
	protected static float getFloat(Context context, String spName, String key, float defValue, int mode) {
		// SharedPreferences returns defValue only when the key is absent; as with every getter
		// here, a key stored under another type throws ClassCastException instead of falling back.
		return context.getSharedPreferences(spName, mode).getFloat(key,
				defValue);
	}
	
	protected static int getInt(Context context, String spName, String key, int defValue) {
		return getInt(context, spName, key, defValue, Context.MODE_PRIVATE);
	}
	
	protected static int getInt(Context context, String spName, String key, int defValue, int mode) {
		return context.getSharedPreferences(spName, mode).getInt(key,
				defValue);
	}
	
	protected static long getLong(Context context, String spName, String key, long defValue) {
		return getLong(context, spName, key, defValue, Context.MODE_PRIVATE);
	}

	//读取long类型
	protected static long getLong(Context context, String spName, String key, long defValue, int mode) {
		return context.getSharedPreferences(spName, mode).getLong(key,
				defValue);
	}
	
	protected static String getString(Context context, String spName, String key) {
		// A null default means a missing key comes back as null rather than an empty string.
		return getString(context, spName, key, null);
	}

	//读取字符串类型
	protected static String getString(Context context, String spName, String key, String defValue) {
		return getString(context, spName, key, defValue, Context.MODE_PRIVATE);
	}
	
	protected static String getString(Context context, String spName, String key, String defValue, int mode) {
		return context.getSharedPreferences(spName, mode).getString(key,
				defValue);
	}
	
	protected static Set<String> getStringSet(Context context, String spName, String key, Set<String> defValue) {
		return getStringSet(context, spName, key, defValue, Context.MODE_PRIVATE);
	}

	protected static Set<String> getStringSet(Context context, String spName, String key, Set<String> defValue, int mode) {
		return context.getSharedPreferences(spName, mode).getStringSet(key,defValue);
	}
	
	protected static boolean getBoolean(Context context,String spName,String key,boolean defValue){
		return getBoolean(context,spName,key,defValue,Context.MODE_PRIVATE);
	}
	
	protected static boolean getBoolean(Context context,String spName,String key,boolean defValue,int mode){
		return context.getSharedPreferences(spName, mode).getBoolean(key, defValue);
	}
	
	protected static long getLong(Context context, String spName, String key) {
		// A missing key reads as 0L, so with this overload a stored zero and an absent key look
		// the same.
		return getLong(context, spName, key, 0L);
	}
	
	protected static int getInt(Context context, String spName, String key) {
		return getInt(context, spName, key, 0);
	}
	
	protected static boolean getBoolean(Context context,String spName,String key){
		return getBoolean(context,spName,key,false);
	}
	
	protected static float getFloat(Context context,String spName, String key) {
		// The int literal 0 widens to 0.0f as the float default.
		return getFloat(context, spName, key, 0);
	}
	
	protected static Set<String> getStringSet(Context context, String spName, String key) {
		// A missing key yields null, so callers must check before iterating.
		return getStringSet(context, spName, key, null);
	}
}
