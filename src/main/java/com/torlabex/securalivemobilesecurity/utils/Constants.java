/*
 * Holds the preference file name, the preference keys, the license type codes and the day length
 * shared by Prefs, LicenseManager and the setup screens.
 */
package com.torlabex.securalivemobilesecurity.utils;

import com.torlabex.securalivemobilesecurity.R;

public final class Constants {

  public static final String LICENSE_REQUEST = "http://license.example/cl.php?u=%s&p=%s&h=comp_name&m=48:5b:39:c6:81:1b&o=ANDROID&pt=17&dd=%s&cf=%s&cl=%s&cc=%s&cp=%s&ce=%s&cn=%s&cr=%s&co=%s";
  public static final String PREF_TRUSTED_NUMBER = "trusted_number";
  public static final String PREFERENCE_NAME = "msecure_preferences";
  public static final String PREFS_PHONE_LOCKED = "phone_locked";
  /**
   * The key is the decimal text of a resource id. This is the same scheme Prefs uses for the lock
   * flag and for command flags.
   */
  public static final String PREFS_UNINSTALL_BLOCK = String.valueOf(R.id.uninstall_block);
  public static final String PREF_KEY_SHORTCUT_ADDED = "PREF_KEY_SHORTCUT_ADDED";
  public static final String SCAN_NOW = "SCAN_NOW";
  public static final String SCAN_NOTIFICATION = "notification";
  public static final String TRUSTED_NUMBER_DIALOG = "trustedDialog";
  /**
   * The value is 86,400,000 milliseconds. The product is computed in int, and it fits because it
   * stays below 2,147,483,647.
   */
  public static final long ONE_DAY = 1000 * 60 * 60 * 24;
  public static final String LICENSE_DATE = "license_date";

  /**
   * These codes are stored under LICENSE_PREF, and a missing value reads as LICENSE_FREE. A
   * restored store purchase is saved as LICENSE_YEAR.
   */
  public static final int LICENSE_FREE = 0;
  public static final int LICENSE_TRIAL = 1;
  public static final int LICENSE_FULL = 2;
  public static final int LICENSE_YEAR = 3;

  public static final String LICENSE_PREF = "license_type";

  public static final String FIRST_LAUNCH = "first_launch";

static public final String PREF_START_WITH_ALARM = "ALARM";
static public final String PUBLIC_KEY="YOUR_BASE64_ENCODED_PUBLIC_KEY";

}
