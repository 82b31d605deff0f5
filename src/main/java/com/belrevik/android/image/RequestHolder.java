/*
 * Implemented by drawables that expose the request that produced them.
 */
package com.belrevik.android.image;

public interface RequestHolder {
    Object getRequest();
}
