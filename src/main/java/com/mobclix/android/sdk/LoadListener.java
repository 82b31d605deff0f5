package com.mobclix.android.sdk;

/**
 * Interface that allows AdLoader to communicate when ad has loaded.
 *
 */
public interface LoadListener {
	/**
	 * Function that gets called when load completes.
	 */
    public void onLoad(AdLoader al);
    
    /**
     * Function that gets called when load fails.
     */
    public void onLoadFailed(AdLoader al, int errorCode);
}
