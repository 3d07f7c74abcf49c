/*
 * Sends an SMS off the calling thread through the default SmsManager. It goes either as a single
 * part cut to 160 characters, or split by divideMessage into a multipart send. A
 * NullPointerException from the first attempt triggers exactly one retry as multipart.
 */
package com.torlabex.securalievmobilesecuritypaid.utils;

import android.telephony.SmsManager;

import com.ikarussecurity.android.internal.utils.Log;

import java.util.ArrayList;

public class SmsSender {
	private static void doSendSms(String number, String message,
			boolean singlePart) {

		Log.i("Sending SMS to " + number + ": " + message);

		// A null or empty number sends nothing, though the log line above still runs.
		if (number != null && number.length() != 0) {
			if (singlePart && message.length() > 160) {
				Log.e("SMS Message length exceeded! Please fix in string ressources!");
				message = message.substring(0, 160);
			}

			SmsManager smsMgr = SmsManager.getDefault();
			if (singlePart) {
				smsMgr.sendTextMessage(number, null, message, null, null);
			} else {
				ArrayList<String> smsArray = smsMgr.divideMessage(message);
				smsMgr.sendMultipartTextMessage(number, null, smsArray, null,
						null);
			}
		}
	}

	public static void sendSms(final String number, final String message,
			final boolean singlePart) {

		// Each call starts its own thread, so sends are not ordered against each other and
		// exceptions never reach the caller.
		new Thread(new Runnable() {
			public void run() {
				try {
					doSendSms(number, message, singlePart);
				} catch (NullPointerException e) {
					Log.e("Send SMS: ", e);

					Log.i("Retrying as multipart message!");

					doSendSms(number, message, false);
				}
			}
		}).start();
	}
}
