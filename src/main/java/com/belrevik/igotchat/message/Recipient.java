/*
 * A message recipient with a name, a verification level, a kind (friend or plain recipient), a
 * checked flag and a selection flag. resolveName swaps in the user name FriendNameCache knows for
 * the given name and marks the recipient a friend; otherwise it keeps the name and sets
 * verification to invalid for the current user and pending for anyone else. verify asks the server
 * and takes the name it returns. JSON uses keys N and V, and fromJson marks the result checked.
 */
package com.belrevik.igotchat.message;

import android.net.Uri;

import com.belrevik.util.ContactSorter;
import com.belrevik.android.NetworkUtils;
import com.belrevik.igotchat.config.ApiRequest;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.database.FriendNameCache;

import org.json.JSONException;
import org.json.JSONObject;

public final class Recipient implements Selectable
{
	private String name;
	private int verification;
	private int kind;
	private boolean checked;

	public Recipient(String name)
	{
		checked = false;
		verification = VERIFICATION_NOT_CHECKED;
		selected = false; // Selectable
		// resolveName runs after verification is set to NOT_CHECKED; a friend keeps that value,
		// while a plain recipient has it overwritten.
		resolveName(name);
	}

	public final void refresh()
	{
		resolveName(name);
	}

	private void resolveName(String nameParam)
	{
		String userName = FriendNameCache.toUserName(nameParam);
		if (userName != null)
		{
			name = userName;
			kind = TYPE_FRIEND;
		}
		else
		{
			name = nameParam;
			kind = TYPE_RECIPIENT;
			verification = (ContactSorter.compare(name, User.requireCurrent().userName) == 0) ? VERIFICATION_INVALID : VERIFICATION_PENDING;
		}
	}

	public final String getDisplayName()
	{
		String d = FriendNameCache.toDisplayName(name);
		// May promote a plain recipient to friend when the cache knows a different display name.
		if (d != null && !d.equals(name) && kind == TYPE_RECIPIENT) kind = TYPE_FRIEND;
		return (d != null) ? d : name;
	}

	@Override
	public final boolean equals(Object other)
	{
		// Equality goes by ContactSorter.compare, while hashCode uses the lower-cased name.
		return other instanceof Recipient && ContactSorter.compare(name, ((Recipient) other).name) == 0;
	}

	@Override
	public final int hashCode()
	{
		return name == null ? 0 : name.toLowerCase().hashCode();
	}

	public final int getKind()
	{
		return kind;
	}

	public final String getName()
	{
		return name;
	}

	public final int getVerification()
	{
		return verification;
	}

	public final String getStatusText()
	{
		switch (verification)
		{
			case VERIFICATION_INVALID:
				return "Invalid";
			case VERIFICATION_PENDING:
				return "Checking...";
			case VERIFICATION_VALID:
				return "Verified";
		}
		return "";
	}

	public final boolean isRemovable()
	{
		// Removable unless checked with NOT_CHECKED or VALID: checked and PENDING (1 < 2) is
		// removable, checked and VALID (3) is not.
		return (checked == false) || (verification < VERIFICATION_NOT_CHECKED);
	}

	public final void setVerification(int value)
	{
		if (value < VERIFICATION_INVALID || value > VERIFICATION_VALID) throw new IllegalStateException("Invalid verification level specified");
		verification = value;
	}

	public final void markChecked()
	{
		checked = true;
	}

	// Looks the name up on the server when a network connection is available
	public final void verify()
	{
		if (NetworkUtils.isConnected(App.instance.getApplicationContext()))
		{
			ApiRequest request = ApiRequests.findUserRequest(name).executeSafely();
			// Starts as invalid, so a failed request or an empty returned name both end as
			// VERIFICATION_INVALID.
			boolean invalid = true;
			if (request.response.isSuccess())
			{
				// This local shadows the field; the server's spelling replaces this.name only when
				// non-empty.
				String name = request.response.getUserName();
				if (name != null && name.length() > 0)
				{
					invalid = false;
					this.name = name;
				}
			}
			verification = invalid ? VERIFICATION_INVALID : VERIFICATION_VALID;
		}
		else verification = VERIFICATION_NOT_CHECKED;
	}

	public static Recipient fromJson(JSONObject o) throws JSONException
	{
		Recipient r = new Recipient(o.getString("N"));
		// Overwrites whatever resolveName chose; a V outside 0 to 3 throws IllegalStateException.
		r.setVerification(o.getInt("V"));
		r.markChecked();
		return r;
	}

	public final JSONObject toJson() throws JSONException
	{
		JSONObject o = new JSONObject();
		o.put("N", name);
		o.put("V", verification);
		return o;
	}

	private boolean selected;

	public final boolean isSelected()
	{
		return selected;
	}

	@Override
	public final void setSelected(boolean value)
	{
		selected = value;
	}

	public final Uri getUri()
	{
		Uri uri;
		// Null for plain recipients and for friends with no id in FriendDao.
		if (kind != TYPE_FRIEND)
		{
			uri = null;
		}
		else
		{
			if (kind != TYPE_FRIEND) throw new IllegalStateException("PokeRecipient Type is not a friend");
			Long friendId = FriendDao.findIdByUserName(name);
			Friend f = (friendId != null) ? new Friend(friendId.longValue()) : null;
			uri = (f != null) ? f.contactUri : null;
		}
		return uri;
	}

	/**
	 * These values must stay ascending. isRemovable compares with < and setVerification checks the
	 * 0..3 range.
	 */
	public static final int VERIFICATION_INVALID = 0;
	public static final int VERIFICATION_PENDING = 1;
	public static final int VERIFICATION_NOT_CHECKED = 2;
	public static final int VERIFICATION_VALID = 3;
	public static final int TYPE_RECIPIENT = 10;
	public static final int TYPE_FRIEND = 20;
}
