/*
 * Lets JavaScript create, update, delete and read typed preferences stored through the ATVStorage
 * shared instance for the given context. Each call fetches that shared instance afresh and
 * delegates one operation to it, so this class holds no data beyond the context. Reads return a
 * fixed default when a key is absent, and isPresent is the way to tell an absent key from a stored
 * default. readString alone adds a step, preferring asset files for two specific keys.
 */
package com.syteno.android.JSInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.ATVUtils;

public class StorageAPI {
	
	/**
	 * Passed to ATVStorage.sharedInstance and to the asset reader on every call; it is never
	 * null-checked here.
	 */
	public Context myContext = null;
	public StorageAPI(Context context)
	{
		this.myContext = context;
	}
	
	/**
	 * Create and update methods call the same setter, so createBool on an existing key overwrites
	 * it and updateBool on a missing key creates it. The int, long, double and string pairs behave
	 * the same way.
	 */
	@JavascriptInterface
    public void createBool(final String key, boolean value) {
    	ATVStorage.sharedInstance(this.myContext).setPrefBool(key, value);
	}

	@JavascriptInterface
    public void createInt(String key, int value) {
    	ATVStorage.sharedInstance(this.myContext).setPrefInt(key, value);
	}

	@JavascriptInterface
    public void createLong(String key, long value) {
    	ATVStorage.sharedInstance(this.myContext).setPrefLong(key, value);
	}

	@JavascriptInterface
    public void createDouble(String key, double value) {
    	ATVStorage.sharedInstance(this.myContext).setPrefDouble(key, value);
	}

	@JavascriptInterface
    public void createString(final String key, String valueStr) {
    	ATVStorage.sharedInstance(this.myContext).setPrefString(key, valueStr);
	}

	@JavascriptInterface
    public void updateBool(final String key, boolean value) {
    	ATVStorage.sharedInstance(this.myContext).setPrefBool(key, value);
	}

	@JavascriptInterface
    public void updateInt(String key, int value) {
    	ATVStorage.sharedInstance(this.myContext).setPrefInt(key, value);
	}

	@JavascriptInterface
    public void updateLong(String key, long value) {
    	ATVStorage.sharedInstance(this.myContext).setPrefLong(key, value);
	}

	@JavascriptInterface
    public void updateDouble(String key, double value) {
    	ATVStorage.sharedInstance(this.myContext).setPrefDouble(key, value);
	}

	@JavascriptInterface
    public void updateString(final String key, String valueStr) {
    	ATVStorage.sharedInstance(this.myContext).setPrefString(key, valueStr);
	}

	/**
	 * Deletes go through a type-specific method; this class does not check that the key was stored
	 * with that type.
	 */
	@JavascriptInterface
    public void deleteBool(final String key) {
    	ATVStorage.sharedInstance(this.myContext).deletePrefBool(key);
	}

	@JavascriptInterface
    public void deleteInt(String key) {
    	ATVStorage.sharedInstance(this.myContext).deletePrefInt(key);
	}

	@JavascriptInterface
    public void deleteLong(String key) {
    	ATVStorage.sharedInstance(this.myContext).deletePrefLong(key);
	}

	@JavascriptInterface
    public void deleteDouble(String key) {
    	ATVStorage.sharedInstance(this.myContext).deletePrefDouble(key);
	}

	@JavascriptInterface
    public void deleteString(final String key) {
    	ATVStorage.sharedInstance(this.myContext).deletePrefString(key);
	}

	/**
	 * Defaults are false, 0, 0L, 0.0 and the empty string, so a stored zero or false reads the
	 * same as a missing key; call isPresent to tell them apart.
	 */
	@JavascriptInterface
    public boolean readBool(final String key) {
        return ATVStorage.sharedInstance(myContext).getPrefBool(key, false);
	}


	@JavascriptInterface
    public int readInt(String key) {
        return ATVStorage.sharedInstance(myContext).getPrefInt(key, 0);
	}

	@JavascriptInterface
    public long readLong(String key) {
        return ATVStorage.sharedInstance(myContext).getPrefLong(key, 0);
	}

	@JavascriptInterface
    public double readDouble(String key) {
        return ATVStorage.sharedInstance(myContext).getPrefDouble(key, 0);
	}

	@JavascriptInterface
    public String readString(final String key) {
        // The stored value, or the empty string if the key is absent, is the result for every key
        // unless the asset step below replaces it.
        String stringValue = ATVStorage.sharedInstance(myContext).getPrefString(key, "");

        // tag.html and player.html are read from the assets folder when present there.
        if (key.equalsIgnoreCase("tag.html") || key.equalsIgnoreCase("player.html")) {
            String customValue = ATVUtils.readFileContentFromAssetsFolder(myContext, key.toLowerCase());
            if (customValue != null) {
                stringValue = customValue;
            }
        }

        return stringValue;
    }

	@JavascriptInterface
    public boolean isPresent(String key) {
        return ATVStorage.sharedInstance(myContext).hasPref(key);
    }
}
