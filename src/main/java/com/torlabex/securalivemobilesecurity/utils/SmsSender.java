/*
 * Sends a text message off the main thread, either as one part cut to 160 characters or split by
 * SmsManager into several parts. If the first try throws NullPointerException, it retries once as
 * multipart; any other exception ends the thread.
 */
package com.torlabex.securalivemobilesecurity.utils;

import android.telephony.SmsManager;

import com.ikarussecurity.android.internal.utils.Log;

import java.util.ArrayList;

public class SmsSender {

  private static void doSendSms(String phoneNumber, String message, boolean singlePart) {
    // The number and message are logged before the number is checked.
    Log.i("Sending SMS to " + phoneNumber + ": " + message);

    // A null or empty number sends nothing.
    if ((phoneNumber == null) || (phoneNumber.length() == 0)) {
      return;
    }

    String msg = message;

    // Fail safe!
    if (singlePart && (msg.length() > 160)) {
      Log.e("SMS Message length exceeded! Please fix in string ressources!");
      // A single-part message over 160 characters is truncated, so a 200-character message sends
      // only its first 160.
      msg = msg.substring(0, 160);
    }

    SmsManager smsMgr = SmsManager.getDefault();

    if (singlePart) {
      smsMgr.sendTextMessage(phoneNumber, null, msg, null, null);
    } else {
      // Send multipart!
      ArrayList<String> messages = smsMgr.divideMessage(msg);
      // divideMessage splits the text into parts that fit one SMS each.
      smsMgr.sendMultipartTextMessage(phoneNumber, null, messages, null, null);
    }
  }

  public static void sendSms(final String phoneNumber, final String message,
                             final boolean singlePart) {

    // Each call starts its own thread and returns at once, so the caller gets no result or error.
    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          doSendSms(phoneNumber, message, singlePart);
        } catch (NullPointerException e) {
          Log.e("Send SMS: ", e);
          Log.i("Retrying as multipart message!");
          // The retry always uses multipart, whatever flag was passed.
          doSendSms(phoneNumber, message, false);
        }

      }
    }).start();

  }

}
