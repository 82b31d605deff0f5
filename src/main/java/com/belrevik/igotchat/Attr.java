/*
 * Declares an empty final class with no members.
 */
package com.belrevik.igotchat;

public final class Attr {
}
