/*
 * Orders MessageThread objects by their getLabel text under ContactSorter.compare; any other type
 * fails the casts.
 */
package com.belrevik.igotchat.message;

import com.belrevik.util.ContactSorter;

import java.util.Comparator;

public final class ThreadComparator implements Comparator
{
	@Override
	public final int compare(Object o1, Object o2)
	{
		MessageThread t1 = (MessageThread)o1;
		MessageThread t2 = (MessageThread)o2;
		return ContactSorter.compare(t1.getLabel(), t2.getLabel());
	}
}
