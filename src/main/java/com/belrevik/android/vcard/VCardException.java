/*
 * A checked exception that adds nothing beyond what Exception provides.
 */
package com.belrevik.android.vcard;

public final class VCardException extends Exception {

}
