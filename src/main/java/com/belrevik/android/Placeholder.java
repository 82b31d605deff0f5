/*
 * An empty final class with no fields, methods or constructors.
 */
package com.belrevik.android;

public final class Placeholder
{
}
