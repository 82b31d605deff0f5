/*
 * Counts and status text for a search in progress. The result list is wrapped by
 * Collections.synchronizedList, so each single call on it holds the list's lock.
 */
package com.belrevik.igotchat.activity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class SearchStats
{
  public final List results = Collections.synchronizedList(new LinkedList());
  

  public int total;
  

  public int searched = 0;
  
  public int found = 0;
  
  public String statusText;
  
  public final String toString() {
    // Example: total 10, searched 4 and found 1 give "total:10  searched:4  found:1".
    return String.format("total:%d  searched:%d  found:%d", total, searched, found);
  }
}
