/*
 * Describes one wallpaper choice by its index into WallpaperSelectorActivity's descriptions and
 * filenames arrays.
 */
package com.belrevik.igotchat.activity;

import android.net.Uri;

/**
 * index selects matching entries in the parallel arrays descriptions and filenames, so
 * both must stay aligned.
 */
public final class WallpaperItem {
    private final int index;
    
    public WallpaperItem(int index) {
        this.index = index;
    }
    
    public final String getTitle() {
        return WallpaperSelectorActivity.descriptions[index];
    }
    
    public final Uri getImageUri() {
        // The marker filenames [BLANK] and [GALLERY] have no asset image, so both return null
        // here; any other entry maps to a file under the wallpaper assets folder.
        return (isBlank() ? null
                : (isGallery() ? null
                        : Uri.parse(String.format("assets://wallpaper/%s",
                                WallpaperSelectorActivity.filenames[index]))));
    }
    
    public final Uri getThumbnailUri() {
        // The gallery entry gets the system gallery icon as its thumbnail. For a regular file, the
        // thumbnail name swaps .jpg for _thumb.jpg, so a.jpg becomes a_thumb.jpg.
        return (isBlank() ? null
                : (isGallery() ? Uri.parse("android.resource://android/drawable/ic_menu_gallery")
                        : Uri.parse(String.format("assets://wallpaper/%s",
                                WallpaperSelectorActivity.filenames[index])
                                .replace(".jpg", "_thumb.jpg"))));
    }
    
    public final boolean isGallery() {
        return WallpaperSelectorActivity.filenames[index].equals("[GALLERY]");
    }
    
    public final boolean isBlank() {
        return WallpaperSelectorActivity.filenames[index].equals("[BLANK]");
    }
}
