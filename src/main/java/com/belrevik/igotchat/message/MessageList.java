/*
 * A LinkedList of Recipient objects with helpers that list their names, build a participant key,
 * and convert the list to and from a JSON array.
 */
package com.belrevik.igotchat.message;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import com.belrevik.util.ContactSorter;
import com.belrevik.util.SqlArgs;

import org.json.JSONArray;
import org.json.JSONException;

public final class MessageList extends LinkedList
{
	private MessageList(LinkedList list)
	{
		super();
		addAll(list);
	}

	public MessageList()
	{
		super();
	}

	public final LinkedList getRecipientNames()
	{
		LinkedList list = new LinkedList();
		for (Recipient r : (LinkedList<Recipient>) this)
		{
			list.add(r.getName());
		}
		return list;
	}

	public final String getKey()
	{
		LinkedList names = getRecipientNames();
		// Adding the current user and sorting makes the key the same for any order of the same
		// participants; lower-casing drops case differences.
		names.add(User.requireCurrent().userName);
		ContactSorter.sort(names);
		String key = SqlArgs.join(names, ", ").toLowerCase();
		return key;
	}

	public final String getParticipantNames()
	{
		return SqlArgs.join(getRecipientNames(), ", ");
	}

	public static List split(String names)
	{
		// Reverses the ", " join in getParticipantNames; the result is a fixed-size list.
		return Arrays.asList(names.split(", "));
	}

	public final String toJson() throws JSONException
	{
		JSONArray json = new JSONArray();
		for (Recipient r : (LinkedList<Recipient>) this)
		{
			json.put(r.toJson());
			// Serialising marks every recipient as checked, which changes what isRemovable returns.
			r.markChecked();
		}
		return json.toString();
	}

	public static MessageList fromJson(String s) throws JSONException
	{
		MessageList list = new MessageList();
		JSONArray json = new JSONArray(s);
		for (int i = 0; i < json.length(); i++)
		{
			// Each entry comes back marked checked by Recipient.fromJson.
			list.add(Recipient.fromJson(json.getJSONObject(i)));
		}
		return new MessageList(list);
	}
}
