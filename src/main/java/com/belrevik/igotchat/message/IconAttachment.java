package com.belrevik.igotchat.message;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.core.App;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public final class IconAttachment extends Attachment
{
	/**
	 * Returns an empty list when the category has no rows; the cursor is closed in finally even if
	 * building an instance throws.
	 */
	public static LinkedList getIconsByCategory(final long categoryId)
	{
		LinkedList<IconAttachment> icons = new LinkedList<IconAttachment>();
		Object[] parms = new Object[1];
		String table = "Icon";
		parms[0] = categoryId;
		String where = "CategoryID=?";
		String orderBy = "DisplayDescription";
		Cursor c = App.iconDatabase.queryOrdered(table, where, orderBy, parms);
		// Column indices are looked up once, before the row loop.
		int iconIdIndex = c.getColumnIndex("IconID");
		int categoryIdIndex = c.getColumnIndex("CategoryID");
		int fileNameIndex = c.getColumnIndex("FileName");
		int displayDescriptionIndex = c.getColumnIndex("DisplayDescription");
		int messageIndex = c.getColumnIndex("Message");
		try
		{
			boolean result = c.moveToFirst();
			while (result)
			{
				IconAttachment iconAttachment = new IconAttachment(c.getLong(iconIdIndex), c.getLong(categoryIdIndex), c.getString(fileNameIndex), c.getString(displayDescriptionIndex), c.getString(messageIndex));
				icons.add(iconAttachment);
				result = c.moveToNext();
			}
		}
		finally
		{
			c.close();
		}
		return icons;
	}

	private Category category;

	public long iconId;
	private long categoryId;
	private String fileName;
	public String description;
	private String message;
	public static final int ICON_WIDTH = DisplayUtils.dp(64);
	public static final int ICON_HEIGHT = DisplayUtils.dp(64);

	private IconAttachment(final long iconId, final long categoryId, final String fileName, final String displayDescription, final String message)
	{
		super(TYPE_ICON, MIME_TYPE_PNG);
		this.iconId = iconId;
		this.categoryId = categoryId;
		this.fileName = fileName;
		this.description = displayDescription;
		this.message = message;
		// Resolved once here; getUri reads the category's directory name.
		this.category = Category.findById(categoryId);
	}

	public IconAttachment(JSONObject o) throws JSONException
	{
		super(TYPE_ICON, MIME_TYPE_PNG);
		iconId = o.getLong("IconID");
		categoryId = o.getLong("CategoryID");
		category = Category.findById(categoryId);
		// With FileName present, DisplayDescription and Message must be present too, or getString
		// throws JSONException.
		if (o.has("FileName"))
		{
			fileName = o.getString("FileName");
			description = o.getString("DisplayDescription");
			message = o.getString("Message");
		}
		else
		{
			// Only the ids were sent; look the rest up in the icon database
			long iconId = this.iconId;
			Cursor c = App.iconDatabase.queryOrdered("Icon", "[IconID]=? AND [CategoryID]=?", "DisplayDescription", new Object[]
			{
				iconId, categoryId
			});
			try
			{
				// Only the first matching row is used; no row means the ids name no known icon, so
				// construction fails with IllegalStateException.
				if (c.moveToFirst())
				{
					fileName = c.getString(c.getColumnIndex("FileName"));
					description = c.getString(c.getColumnIndex("DisplayDescription"));
					message = c.getString(c.getColumnIndex("Message"));
				}
				else
				{
					throw new IllegalStateException(String.format("Invalid PokeIconAttachment -- IconID:%d, CategoryID:%d", this.iconId, categoryId));
				}
			}
			finally
			{
				c.close();
			}
		}
	}

	public final String formatMessage(String friendName)
	{
		// Replaces every #Sender# tag: #Sender# waved with Ann gives Ann waved.
		return message.replace("#Sender#", friendName);
	}

	@Override
	public final JSONObject toJson(boolean forSending)
	{
		try
		{
			JSONObject o = super.toJson(forSending);
			o.put("IconID", iconId);
			o.put("CategoryID", categoryId);
			// Stored copies keep the text fields; sent copies carry only the ids.
			if (!forSending)
			{
				o.put("FileName", fileName);
				o.put("DisplayDescription", description);
				o.put("Message", message);
			}
			return o;
		}
		catch (JSONException e)
		{
			throw rethrow(e);
		}
	}

	@Override
	public final android.net.Uri getUri()
	{
		return Uri.parse(String.format("assets://Icons/%s/%s", category.directoryName, fileName));
	}

	@Override
	public final Intent toIntent()
	{
		return null;
	}

	@Override
	public final int getWidth()
	{
		// Returns a plain 64, not the dp-scaled ICON_WIDTH.
		return 64;
	}

	@Override
	public final int getHeight()
	{
		return 64;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
