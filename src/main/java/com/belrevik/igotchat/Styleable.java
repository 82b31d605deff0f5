/*
 * Holds int arrays: a public one naming the platform galleryItemBackground attribute, and three
 * private groups of raw integer constants.
 */
package com.belrevik.igotchat;

public final class Styleable {

	public static final int[] ATTRS_ANDROID = {
			android.R.attr.galleryItemBackground };
	private static int[] ATTRS_GROUP_B = {
			2130771968, 2130771969, 2130771970, 2130771971, 2130771972,
			2130771973 };
	private static int[] ATTRS_GROUP_C = {
			2130771974, 2130771975, 2130771976,
			2130771977, 2130771978 };
	private static int[] ATTRS_GROUP_D = {
			2130771979, 2130771980 };
}
