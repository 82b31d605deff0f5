/*
 * Declares an empty type with no methods or constants.
 */
package com.belrevik.igotchat.view;

public interface RecipientBarItem {
}
