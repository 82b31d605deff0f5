/*
 * Holds the signed-in user's account and settings, stored as keys in the "user" SharedPreferences
 * file, with a static current instance. init must run before the no-argument constructor or the
 * static methods that read prefs. loadCurrent builds current from prefs once an id and a user name
 * are stored, and requireCurrent and currentOrLoad return it. refresh calls the
 * authenticate-device API, merges the reply through updateFromJson, saves, and reports whether
 * both the server and account status are active. The static validators return 0 for accepted
 * input, or otherwise a string resource id.
 */
package com.belrevik.igotchat.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;

import com.belrevik.android.DeviceIdUtils;
import com.belrevik.android.TextStyles;
import com.belrevik.android.c2dm.C2dmRegistration;
import com.belrevik.android.util.EditorUtils;
import com.belrevik.util.ContactSorter;
import com.belrevik.util.TextValidator;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.error.AppException;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class User
{
   public static final Uri usersUri;
   /**
    * Accepts 3 to 25 characters, each a letter, combining mark, dash punctuation, digit or the
    * trademark sign. For example "ab" fails on length and "Anna-Lee" passes.
    */
   private static Pattern usernamePattern;
   /**
    * Null until init runs. The no-argument constructor, save, clearPrefs and loadCurrent all
    * dereference it.
    */
   private static SharedPreferences prefs;
   /**
    * Set by loadCurrent and cleared by clearPrefs.
    */
   private static User current;

   /**
    * True only for instances built from a database row. The copy constructor carries it over.
    */
   private boolean fromCursor;

   public long userId;
   public String userName;
   public String email;
   public String phone;
   public String phoneCountry;
   private int userStatus;

   public boolean privateMode;
   public boolean notificationSoundEnabled;
   public boolean notificationVibEnabled;
   private Uri notificationSoundUri;
   public int notificationDetailLevel;
   public String bubbleColorReceived;
   public String bubbleColorSent;
   public int timeIntervalMode;
   public String gender;
   public String age;
   public String maritalStatus;
   public String ethnicity;
   public String education;
   public String religion;
   public boolean saveSentMediaToRoll;
   public boolean saveReceivedMediaToRoll;
   public int textSizeModifier;
   public boolean hapticFeedback;
   public String deviceId;

   /**
    * The value 1 means the server confirmed the account (isServerActive). Both loading
    * constructors turn a stored 1 into 0, and only updateFromJson or setServerStatus can set it
    * back.
    */
   public int serverStatus;
   public boolean showAds;
   
   /**
    * Moved to the current time only when the server reports a changed userStatus.
    */
   private Date lastServerUpdate;
   private Date rateAppDate;
   
   public String facebookId;
   public String facebookAccessToken;
   public Uri wallpaper;

   static
   {
      usersUri = Uri.withAppendedPath(App.CONTENT_URI, "[users]");
      usernamePattern = Pattern.compile("^[\\u2122\\p{L}\\p{M}\\p{Pd}0-9]{3,25}$");
      prefs = null;
      current = null;
   }

   public static void init(Context context)
   {
      prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
   }

   /**
    * Each prefs read below passes its own default, and that default decides the field when the key
    * is absent. Only notificationSoundUri keeps the value set above when its key is missing, and
    * wallpaper and rateAppDate stay null.
    */
   public User()
   {
      this.fromCursor = false;
      this.userId = 0L;
      this.userName = "";
      this.email = "";
      this.phone = "";
      this.phoneCountry = "United States (+1)";
      this.userStatus = -1;
      this.privateMode = false;
      this.notificationSoundEnabled = true;
      this.notificationVibEnabled = true;
      this.notificationSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
      this.notificationDetailLevel = 2;
      this.bubbleColorReceived = "green";
      this.bubbleColorSent = "smoke";
      this.timeIntervalMode = 1;
      this.gender = "Undisclosed";
      this.age = "Undisclosed";
      this.maritalStatus = "Undisclosed";
      this.ethnicity = "Undisclosed";
      this.education = "Undisclosed";
      this.religion = "Undisclosed";
      this.saveSentMediaToRoll = true;
      this.saveReceivedMediaToRoll = true;
      this.hapticFeedback = true;
      this.serverStatus = 0;
      this.rateAppDate = null;
      this.facebookId = null;
      this.facebookAccessToken = null;
      this.showAds = true;
      this.userId = prefs.getLong("_id", 0L);
      this.userName = prefs.getString("UserName", "");
      this.email = prefs.getString("Email", "");
      this.phone = prefs.getString("Phone", "");
      this.userStatus = prefs.getInt("UserStatus", -1);
      this.privateMode = prefs.getBoolean("PrivateMode", false);
      this.bubbleColorReceived = prefs.getString("BubbleColorReceived", "green");
      this.bubbleColorSent = prefs.getString("BubbleColorSent", "smoke");
      this.notificationDetailLevel = prefs.getInt("NotificationDetailLevel", 2);
      this.notificationSoundEnabled = prefs.getBoolean("NotificationSoundFlag", true);
      this.notificationVibEnabled = prefs.getBoolean("NotificationVibFlag", true);
      this.timeIntervalMode = prefs.getInt("TimeIntervalMode", 1);
      // With no stored value this is the epoch, time 0.
      this.lastServerUpdate = new Date(prefs.getLong("LastServerUpdateMillis", 0L));
      this.textSizeModifier = prefs.getInt("TextSizeModifer", 0);
      this.saveSentMediaToRoll = prefs.getBoolean("SaveSentMediaToRoll", true);
      this.saveReceivedMediaToRoll = prefs.getBoolean("SaveReceivedMediaToRoll", true);
      this.deviceId = prefs.getString("DeviceID", "");
      this.hapticFeedback = prefs.getBoolean("HapticFeedback", false);
      this.showAds = prefs.getBoolean("ShowAds", false);
      
      this.age = prefs.getString("Age", "Undisclosed");
      this.gender = prefs.getString("Gender", "Undisclosed");
      this.maritalStatus = prefs.getString("MaritalStatus", "Undisclosed");
      this.ethnicity = prefs.getString("Ethnicity", "Undisclosed");
      this.education = prefs.getString("Education", "Undisclosed");
      this.religion = prefs.getString("Religion", "Undisclosed");
      
      this.phoneCountry = prefs.getString("PhoneCountry", "United States (+1)");

      // The contains checks keep Uri.parse and the Date from being given the null or 0 defaults.
      if (prefs.contains("Wallpaper"))
      {
         this.wallpaper = Uri.parse(prefs.getString("Wallpaper", null));
      }

      if (prefs.contains("NotificationSoundURI"))
      {
         this.notificationSoundUri = Uri.parse(prefs.getString("NotificationSoundURI", null));
      }
      if (prefs.contains("RateAppDate"))
      {
         this.rateAppDate = new Date(prefs.getLong("RateAppDate", 0L));
      }

      this.facebookId = prefs.getString("FacebookID", null);
      this.facebookAccessToken = prefs.getString("FacebookAccessToken", null);
      if (this.facebookAccessToken != null)
      {
         // A stored token is handed back to the social client as soon as the user is loaded.
         App.socialClient.setAccessToken(this.facebookAccessToken);
      }
      this.serverStatus = prefs.getInt("ServerStatus", 0);
      // A status of 1 from an earlier run is not trusted until the server confirms it again.
      if (this.serverStatus == 1)
      {
         this.serverStatus = 0;
      }

      // Building a user applies its text size offset globally, as a side effect.
      TextStyles.setSizeOffset(this.textSizeModifier);
   }

   /**
    * Columns checked with isNull keep the defaults set above, or stay null, when the row holds
    * NULL. The other columns are read directly. A NULL NotificationSoundURI gives a null sound
    * uri, and a NULL ServerStatus leaves it at 0.
    */
   public User(Cursor cursor)
   {
      this.fromCursor = true;
      this.phoneCountry = "United States (+1)";
      this.gender = "Undisclosed";
      this.age = "Undisclosed";
      this.maritalStatus = "Undisclosed";
      this.ethnicity = "Undisclosed";
      this.education = "Undisclosed";
      this.religion = "Undisclosed";
      this.userId = cursor.getLong(cursor.getColumnIndex("_id"));
      this.userName = cursor.getString(cursor.getColumnIndex("UserName"));
      this.email = cursor.getString(cursor.getColumnIndex("Email"));
      this.phone = cursor.getString(cursor.getColumnIndex("Phone"));
      this.userStatus = cursor.getInt(cursor.getColumnIndex("UserStatus"));
      this.privateMode = (cursor.getInt(cursor.getColumnIndex("PrivateMode")) != 0);
      this.bubbleColorReceived = cursor.getString(cursor.getColumnIndex("BubbleColorReceived"));
      this.bubbleColorSent = cursor.getString(cursor.getColumnIndex("BubbleColorSent"));
      this.notificationDetailLevel = cursor.getInt(cursor.getColumnIndex("NotificationDetailLevel"));
      int uri = cursor.getColumnIndex("NotificationSoundURI");
      this.notificationSoundUri = (cursor.isNull(uri) ? null : Uri.parse(cursor.getString(uri)));
      this.notificationSoundEnabled = (cursor.getInt(cursor.getColumnIndex("NotificationSoundFlag")) > 0);
      this.notificationVibEnabled = (cursor.getInt(cursor.getColumnIndex("NotificationVibFlag")) > 0);
      this.timeIntervalMode = cursor.getInt(cursor.getColumnIndex("TimeIntervalMode"));
      this.lastServerUpdate = new Date(cursor.getLong(cursor.getColumnIndex("LastServerUpdateMillis")));
      this.textSizeModifier = cursor.getInt(cursor.getColumnIndex("TextSizeModifer"));
      this.saveSentMediaToRoll = (cursor.getInt(cursor.getColumnIndex("SaveSentMediaToRoll")) != 0);
      this.saveReceivedMediaToRoll = (cursor.getInt(cursor.getColumnIndex("SaveReceivedMediaToRoll")) != 0);
      this.deviceId = cursor.getString(cursor.getColumnIndex("DeviceID"));
      this.hapticFeedback = (cursor.getInt(cursor.getColumnIndex("HapticFeedback")) != 0);
      this.showAds = (cursor.getInt(cursor.getColumnIndex("ShowAds")) != 0);

      int valueIds = cursor.getColumnIndex("Age");
      if (!cursor.isNull(valueIds))
      {
         this.age = cursor.getString(valueIds);
      }
      valueIds = cursor.getColumnIndex("Gender");
      if (!cursor.isNull(valueIds))
      {
         this.gender = cursor.getString(valueIds);
      }
      valueIds = cursor.getColumnIndex("MaritalStatus");
      if (!cursor.isNull(valueIds))
      {
         this.maritalStatus = cursor.getString(valueIds);
      }
      valueIds = cursor.getColumnIndex("Ethnicity");
      if (!cursor.isNull(valueIds))
      {
         this.ethnicity = cursor.getString(valueIds);
      }
      valueIds = cursor.getColumnIndex("Education");
      if (!cursor.isNull(valueIds))
      {
         this.education = cursor.getString(valueIds);
      }
      valueIds = cursor.getColumnIndex("Religion");
      if (!cursor.isNull(valueIds))
      {
         this.religion = cursor.getString(valueIds);
      }
      valueIds = cursor.getColumnIndex("RateAppDate");
      if (!cursor.isNull(valueIds))
      {
         this.rateAppDate = new Date(cursor.getLong(valueIds));
      }
      valueIds = cursor.getColumnIndex("PhoneCountry");
      if (!cursor.isNull(valueIds))
      {
         this.phoneCountry = cursor.getString(valueIds);
      }
      valueIds = cursor.getColumnIndex("FacebookID");
      if (!cursor.isNull(valueIds))
      {
         this.facebookId = cursor.getString(valueIds);
      }
      valueIds = cursor.getColumnIndex("FacebookAccessToken");
      if (!cursor.isNull(valueIds))
      {
         this.facebookAccessToken = cursor.getString(valueIds);
         // As with the prefs constructor, a stored token is pushed to the social client.
         App.socialClient.setAccessToken(this.facebookAccessToken);
      }
      
      if (!cursor.isNull(cursor.getColumnIndex("Wallpaper")))
      {
         this.wallpaper = Uri.parse(cursor.getString(cursor.getColumnIndex("Wallpaper")));
      }
      valueIds = cursor.getColumnIndex("ServerStatus");
      if (!cursor.isNull(valueIds))
      {
         this.serverStatus = cursor.getInt(valueIds);
      }
      if (this.serverStatus == 1)
      {
         this.serverStatus = 0;
      }

      TextStyles.setSizeOffset(this.textSizeModifier);
   }

   /**
    * Snapshot used to compare edited settings. lastServerUpdate is reset to the epoch instead of
    * copied, while rateAppDate refers to the same Date object as the source.
    */
   public User(User user)
   {
      this.fromCursor = user.fromCursor;
      this.userId = user.userId;
      this.userName = user.userName;
      this.email = user.email;
      this.phone = user.phone;
      this.userStatus = user.userStatus;
      this.privateMode = user.privateMode;
      this.bubbleColorReceived = user.bubbleColorReceived;
      this.bubbleColorSent = user.bubbleColorSent;
      this.notificationSoundUri = user.notificationSoundUri;
      this.notificationDetailLevel = user.notificationDetailLevel;
      this.notificationSoundEnabled = user.notificationSoundEnabled;
      this.notificationVibEnabled = user.notificationVibEnabled;
      this.timeIntervalMode = user.timeIntervalMode;
      this.textSizeModifier = user.textSizeModifier;
      this.saveSentMediaToRoll = user.saveSentMediaToRoll;
      this.saveReceivedMediaToRoll = user.saveReceivedMediaToRoll;
      this.lastServerUpdate = new Date(0L);
      this.deviceId = user.deviceId;
      this.hapticFeedback = user.hapticFeedback;
      this.serverStatus = user.serverStatus;
      this.wallpaper = user.wallpaper;
      this.age = user.age;
      this.gender = user.gender;
      this.maritalStatus = user.maritalStatus;
      this.ethnicity = user.ethnicity;
      this.education = user.education;
      this.religion = user.religion;
      this.rateAppDate = user.rateAppDate;
      this.phoneCountry = user.phoneCountry;
      this.facebookId = user.facebookId;
      this.facebookAccessToken = user.facebookAccessToken;
      this.showAds = user.showAds;
   }

   /**
    * Removes every stored key and commits synchronously. Dropping current means loadCurrent
    * returns null until an id and name are saved again.
    */
   public static void clearPrefs()
   {
      Map map = prefs.getAll();
      SharedPreferences.Editor editor = prefs.edit();
      Iterator iterator = map.keySet().iterator();
      while (iterator.hasNext())
      {
         String key = (String)iterator.next();
         editor.remove(key);
      }
      editor.commit();
      current = null;
   }

   /**
    * Commits synchronously and re-applies the text size offset. The stored Facebook token is taken
    * from App.socialClient, not from the facebookAccessToken field.
    */
   public final void save()
   {
      SharedPreferences.Editor editor = prefs.edit();

      // Fills a missing timestamp with the current time before it is written.
      if (this.lastServerUpdate == null)
      {
         this.lastServerUpdate = new Date();
      }

      editor.putLong("_id", this.userId);
      editor.putString("UserName", this.userName);
      editor.putString("Email", this.email);
      editor.putString("Phone", this.phone);
      editor.putInt("UserStatus", this.userStatus);
      editor.putBoolean("PrivateMode", this.privateMode);
      editor.putInt("NotificationDetailLevel", this.notificationDetailLevel);
      editor.putString("BubbleColorReceived", this.bubbleColorReceived);
      editor.putString("BubbleColorSent", this.bubbleColorSent);
      editor.putBoolean("NotificationSoundFlag", this.notificationSoundEnabled);
      editor.putBoolean("NotificationVibFlag", this.notificationVibEnabled);
      editor.putInt("TimeIntervalMode", this.timeIntervalMode);
      EditorUtils.putValue(editor, "LastServerUpdateMillis", this.lastServerUpdate);
      editor.putInt("TextSizeModifer", this.textSizeModifier);
      editor.putBoolean("SaveSentMediaToRoll", this.saveSentMediaToRoll);
      editor.putBoolean("SaveReceivedMediaToRoll", this.saveReceivedMediaToRoll);
      editor.putString("DeviceID", this.deviceId);
      editor.putBoolean("HapticFeedback", this.hapticFeedback);
      editor.putInt("ServerStatus", this.serverStatus);
      editor.putString("Age", this.age);
      editor.putString("Gender", this.gender.toString());
      editor.putString("MaritalStatus", this.maritalStatus);
      editor.putString("Ethnicity", this.ethnicity);
      editor.putString("Education", this.education);
      editor.putString("Religion", this.religion);
      editor.putBoolean("ShowAds", this.showAds);
      
      editor.putString("PhoneCountry", this.phoneCountry);
      EditorUtils.putValue(editor, "RateAppDate", this.rateAppDate);
      EditorUtils.putValue(editor, "NotificationSoundURI", this.notificationSoundUri);
      EditorUtils.putValue(editor, "Wallpaper", this.wallpaper);

      EditorUtils.putValue(editor, "FacebookID", this.facebookId);
      EditorUtils.putValue(editor, "FacebookAccessToken", App.socialClient.getAccessToken());

      editor.commit();

      TextStyles.setSizeOffset(this.textSizeModifier);
   }

   /**
    * Requires a stored id above 0 and a UserName key. Each successful call builds a new instance
    * and replaces current, so references held elsewhere keep the old object. Otherwise current is
    * returned unchanged and may be null.
    */
   public static User loadCurrent()
   {
      if ((prefs.getLong("_id", 0L) > 0L) && prefs.getString("UserName", null) != null)
      {
         current = new User();
      }
      return current;
   }

   /**
    * Throws IllegalStateException("NotLoggedIn") when no user is loaded and none can be built from
    * prefs.
    */
   public static User requireCurrent()
   {
      if (current != null)
      {
         return current;
      }
      if (loadCurrent() != null)
      {
         return current;
      }
      throw new IllegalStateException("NotLoggedIn");
   }

   /**
    * Same lookup as requireCurrent, but returns null instead of throwing.
    */
   public static User currentOrLoad()
   {
      if (current != null)
         return current;
      return loadCurrent();
   }

   /**
    * Checks run in order: empty (an error only when required), then the pattern, then a
    * ContactSorter match with the current user's own name.
    */
   public static int validateUsername(Editable editable, boolean required)
   {
      if (editable.length() == 0)
         return (required ? R.string.error_required : 0);
      if (!usernamePattern.matcher(editable).matches())
         return R.string.error_username_pattern;

      User user = currentOrLoad();
      if (user != null && ContactSorter.compare(user.userName, editable.toString()) == 0)
         return R.string.error_name_taken;

      return 0;
   }

   public static int validateName(Editable editable, boolean required)
   {
      if (editable.length() == 0)
         return (required ? R.string.error_required : 0);

      return (TextValidator.isValid(editable) ? 0 : R.string.error_invalid);
   }

   public static int validatePhone(String contryCode, String phone)
   {
      if ((phone == null) || (phone.trim().length() == 0))
      {
         return 0;
      }

      // Only digits are counted. For example "+1 (555) 010-9999" becomes "15550109999", which has
      // 11 digits and lies within the accepted 6 to 15.
      String formated = phone.replaceAll("[^\\d]", "").trim();

      if (formated.length() < 6)
         return R.string.error_invalid;
      else if (formated.length() > 15)
         return R.string.error_invalid;

      formated = formatPhoneNumber(contryCode, phone);
      if (formated.equals(""))
         return 0;
      if (!formated.startsWith("+"))
         return R.string.error_invalid;

      return 0;
   }

   public final Uri getNotificationSoundUri()
   {
      return this.notificationSoundUri;
   }

   /**
    * Gives "default" when there is no uri or RingtoneManager finds no ringtone. Underscores in the
    * title become spaces, so "Soft_Bell" reads "Soft Bell".
    */
   public final String getNotificationSoundTitle(Context paramContext)
   {
      Ringtone localRingtone;
      if (this.notificationSoundUri == null)
         localRingtone = null;
      else
         localRingtone = RingtoneManager.getRingtone(paramContext, this.notificationSoundUri);
      return (localRingtone == null ? "default" : localRingtone.getTitle(paramContext).replace('_', ' '));
   }

   /**
    * Compares only the settings fields. User name, email, demographics, wallpaper and the Facebook
    * fields are ignored. Phone and bubble colors compare case-insensitively.
    */
   public final boolean equalsSettings(User paramUser)
   {
      if (paramUser == null)
         return false;

      if (!this.phone.equalsIgnoreCase(paramUser.phone))
         return false;
      if (this.userStatus != paramUser.userStatus)
         return false;
      if (this.privateMode != paramUser.privateMode)
         return false;
      if (this.notificationDetailLevel != paramUser.notificationDetailLevel)
         return false;
      if (this.notificationSoundEnabled != paramUser.notificationSoundEnabled)
         return false;
      if (this.notificationVibEnabled != paramUser.notificationVibEnabled)
         return false;
      if (this.timeIntervalMode != paramUser.timeIntervalMode)
         return false;
      if (this.textSizeModifier != paramUser.textSizeModifier)
         return false;
      if (this.saveReceivedMediaToRoll != paramUser.saveReceivedMediaToRoll)
         return false;
      if (this.saveSentMediaToRoll != paramUser.saveSentMediaToRoll)
         return false;
      if (!this.bubbleColorReceived.equalsIgnoreCase(paramUser.bubbleColorReceived))
         return false;
      if (!this.bubbleColorSent.equalsIgnoreCase(paramUser.bubbleColorSent))
         return false;
      if (this.hapticFeedback != paramUser.hapticFeedback)
         return false;
      // Two null sound uris count as equal, and a null against a set uri does not.
      if (this.notificationSoundUri != null)
      {
         if (!this.notificationSoundUri.equals(paramUser.notificationSoundUri))
            return false;
      }
      else if (paramUser.notificationSoundUri != null)
         return false;
      
      return true;
   }

   public final void setNotificationSoundUri(Uri paramUri)
   {
      this.notificationSoundUri = paramUri;
   }

   /**
    * Compares the device id reported by DeviceIdUtils with the stored deviceId.
    */
   public final boolean isThisDevice()
   {
      return DeviceIdUtils.getDeviceId(App.instance.getApplicationContext()).equals(this.deviceId);
   }

   /**
    * With userId 0 the user is new: it takes the server id and schedules the rating prompt 7 days
    * ahead. Otherwise it marks the server status active. A JSONException from a missing key is
    * reported, and fields assigned before that key keep their new values.
    */
   public final void updateFromJson(String json)
   {
      try
      {
         JSONObject jsonObject = new JSONObject(json);
         if (this.userId == 0L)
         {
            this.userId = jsonObject.getLong("UserID");
            scheduleRateApp(7);
         }
         else
         {
            this.serverStatus = 1;
         }
         int newUserStatus = jsonObject.getInt("UserStatus");
         if (this.userStatus != newUserStatus)
         {
            this.userStatus = newUserStatus;
            this.lastServerUpdate = new Date();
         }
         
         // The server sends NoAds, so its value is inverted.
         this.showAds = (!jsonObject.getBoolean("NoAds"));

         C2dmRegistration.updateToken(jsonObject.getString("C2DMToken"));

         App.syncManager.requestSync();

      }
      catch (JSONException e)
      {
         App.reportError(e);
      }
   }

   /**
    * Both status checks treat 1 as active.
    */
   public final boolean isServerActive()
   {
      return this.serverStatus == 1;
   }
   
   public final boolean isStatusActive()
   {
      return userStatus == 1;
   }

   public final boolean isFullyActive()
   {
      return isServerActive() && isStatusActive();
   }

   /**
    * Saves only when the request and merge succeed. An AppException leaves the status untouched,
    * while any other exception sets the server status to 0, which saves and notifies if it
    * changed. The return value reflects whatever state results.
    */
   public final boolean refresh()
   {
      try
      {
         String s = ApiRequests.authenticateDeviceRequest().execute().response.json;
         this.updateFromJson(s);
         this.save();
      }
      catch (AppException appe)
      {
      }
      catch (Exception e)
      {
         this.setServerStatus(0);

         App.reportError(e);
      }
      return this.isFullyActive();
   }

   /**
    * Saves and notifies observers of usersUri only when the value actually changes, so repeating
    * the same status writes nothing.
    */
   public final void setServerStatus(int paramInt)
   {
      if (paramInt != this.serverStatus)
      {
         this.serverStatus = paramInt;
         save();
         App.notifyChanged(usersUri);
      }
   }

   /**
    * Due only when a date is set and has already passed.
    */
   public final boolean isRateAppDue()
   {
      return ((this.rateAppDate != null) && (this.rateAppDate.getTime() < new Date().getTime()));
   }

   /**
    * A positive number of days sets the date that many days from now, and 0 or less clears it.
    * Neither is persisted until save.
    */
   public final void scheduleRateApp(int paramInt)
   {
      if (paramInt > 0)
      {
         Calendar localCalendar = Calendar.getInstance();
         localCalendar.add(Calendar.DAY_OF_MONTH, paramInt);
         this.rateAppDate = localCalendar.getTime();
      }
      else
      {
         this.rateAppDate = null;
      }
   }

   public final String getFullPhoneNumber()
   {
      return formatPhoneNumber(parseCountryCode(this.phoneCountry), phone);
   }

   public final String getCountryCode()
   {
      return parseCountryCode(this.phoneCountry);
   }

   /**
    * Takes the text from the last '+' up to the last ')'. "Germany (+49)" gives "+49", and a value
    * without both marks in that order falls back to "+1".
    */
   private static String parseCountryCode(String value)
   {
      int begin = value.lastIndexOf("+");
      int end = value.lastIndexOf(")");
      return ((begin != -1) && (end != -1) && (begin < end) ? value.substring(begin, end) : "+1");
   }

   /**
    * Null or blank input gives "". A number without '+' gets the country code in front, then every
    * non-digit is dropped and a single '+' is added. For example ("+1", "555 0100") becomes "+1555
    * 0100" and then "+15550100".
    */
   public static String formatPhoneNumber(String countryCode, String phone)
   {
      if (phone == null)
      {
         return "";
      }

      phone = phone.trim();
      if (phone.length() == 0)
      {
         return "";
      }

      if (!phone.startsWith("+"))
      {
         phone = countryCode + phone;
      }

      phone = "+" + phone.replaceAll("[^\\d]", "").trim();
      return phone;
   }
}
