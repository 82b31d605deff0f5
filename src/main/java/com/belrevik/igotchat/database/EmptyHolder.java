/*
 * Declares an empty final class with no fields or methods.
 */
package com.belrevik.igotchat.database;

public final class EmptyHolder {}
