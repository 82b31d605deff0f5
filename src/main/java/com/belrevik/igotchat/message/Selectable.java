/*
 * Lets callers mark an item as selected or unselected.
 */
package com.belrevik.igotchat.message;

public interface Selectable {
    public abstract void setSelected(boolean selected);
}
