/*
 * Collects registration details and a username/password pair, checks the required fields, and
 * sends them as one HTTP GET to the license server from a background task. The button listener
 * encodes every field, checks them in a fixed order, and hands the values to HttpGetAsyncTask.
 * That task shows a progress dialog, reads the whole response body, and on the UI thread reads it
 * as a number: certain small codes produce error dialogs, and any other value is treated as an
 * expiry time in seconds. A future expiry is stored through Prefs and leads to the setup-completed
 * screen, while the second button leaves for the Google Play upgrade instead.
 */
package com.torlabex.securalievmobilesecuritypaid.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.torlabex.securalievmobilesecuritypaid.R;
import com.torlabex.securalievmobilesecuritypaid.utils.Constants;
import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;
import com.torlabex.securalievmobilesecuritypaid.utils.Utils;
import com.torlabex.securalivemobilesecurity.setup.SetupCompleted;
import com.torlabex.securalivemobilesecurity.setup.UpgradeGooglePlay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpgradeCode extends Activity implements View.OnClickListener {

    private EditText username;
    private EditText password;
    private EditText email;
    private EditText phone;
    private EditText firstName;
    private EditText lastName;
    private EditText company;
    private EditText country;
    private EditText note;
    private CheckBox cbEmailUpdates;
    private Button activate;
    private Button upgradeGoogle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_code);
        username = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);
        email = (EditText)findViewById(R.id.email);
        phone = (EditText)findViewById(R.id.phone);
        firstName = (EditText)findViewById(R.id.first_name);
        lastName = (EditText)findViewById(R.id.last_name);
        company = (EditText)findViewById(R.id.company);
        country = (EditText)findViewById(R.id.country);
        note = (EditText)findViewById(R.id.note);
        cbEmailUpdates = (CheckBox)findViewById(R.id.email_updates);
        activate = (Button)findViewById(R.id.activate);
        activate.setOnClickListener(this);

        // The Google Play button finishes this screen after starting UpgradeGooglePlay, so Back
        // from there does not return to this form.
        upgradeGoogle = (Button)findViewById(R.id.btn_next);
        upgradeGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UpgradeCode.this, UpgradeGooglePlay.class));
                UpgradeCode.this.finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Uri.encode runs before the emptiness checks. An empty field encodes to an empty string,
        // so the checks still catch it, but a field holding only spaces becomes "%20" and passes.
        String sUsername = Uri.encode(username.getText().toString());
        String sPassword = Uri.encode(password.getText().toString());
        String sEmail = Uri.encode(email.getText().toString());
        String sPhone = Uri.encode(phone.getText().toString());
        String sFirstName = Uri.encode(firstName.getText().toString());
        String sLastName = Uri.encode(lastName.getText().toString());
        String sCompany = Uri.encode(company.getText().toString());
        String sCountry = Uri.encode(country.getText().toString());

        String sNote = Uri.encode(note.getText().toString());
        int sWantEmails = 0;
        if (cbEmailUpdates.isChecked()) {
            sWantEmails = 1;
        }
        // Checks run in this order: username and password, then first name, last name, email and
        // country. Only the first missing field is reported, and nothing is sent until all pass.
        // Phone, company and note may be empty.
        if (!TextUtils.isEmpty(sUsername) && !TextUtils.isEmpty(sPassword)) {
            if (TextUtils.isEmpty(sFirstName)) {
                Toast.makeText(this, "First name is empty", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(sLastName)) {
                Toast.makeText(this, "Last name is empty", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(sEmail)) {
                Toast.makeText(this, "Email is empty", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(sCountry)) {
                Toast.makeText(this, "Country is empty", Toast.LENGTH_SHORT).show();
            } else {
                // The ten arguments are positional: doInBackground reads them back by index 0 to
                // 9, so their order here must match that list. The checkbox flag travels as the
                // string "0" or "1".
                new HttpGetAsyncTask(this).execute(sUsername, sPassword, sEmail, sPhone, sFirstName, sLastName, sCompany, sCountry, sNote, ""+sWantEmails);
            }
        } else {
            Toast.makeText(this, "Username or password is empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown only after a license has been stored. OK clears the task and opens SetupCompleted, so
     * no setup screen stays on the back stack.
     */
    private void showNeutralDialog() {
        new AlertDialog.Builder(this).setMessage("License was successfully activated.")
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent detailIntent  = new Intent(UpgradeCode.this, SetupCompleted.class);
                        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(detailIntent);
                        UpgradeCode.this.finish();
                    }
                })
                .create().show();
    }

    /**
     * Creates its ProgressDialog on the UI thread in the constructor, shows it in onPreExecute and
     * dismisses it in onPostExecute, so the dialog spans exactly one request.
     */
    private class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;

        public HttpGetAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Activating license...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {


            String paramUsername = params[0];
            String paramPassword = params[1];
            String paramEmail = params[2];
            String paramPhone = params[3];
            String paramFirst = params[4];
            String paramLast = params[5];
            String paramCompany = params[6];
            String paramCountry = params[7];
            String paramNote = params[8];
            String paramWantEmails = params[9];


            HttpClient httpClient = new DefaultHttpClient();
            // The URL is built by Utils.buildLicenseRequest from values that onClick has already
            // URI-encoded.
            HttpGet httpGet = new HttpGet(Utils.buildLicenseRequest(UpgradeCode.this, paramUsername, paramPassword,
                    paramEmail, paramPhone, paramFirst, paramLast, paramCompany, paramCountry, paramNote, paramWantEmails));

            try {
                InputStream inputStream = httpClient.execute(httpGet).getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String bufferedStrChunk;

                // readLine strips line breaks, so a multi-line body is joined into one string,
                // while a single numeric line stays intact for parsing.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);
                }

                return stringBuilder.toString();

            } catch (ClientProtocolException cpe) {
                cpe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // parseLong throws for null, an empty body or any non-numeric text, and the catch
                // below reports "License activation failed." for all of these.
                long timeStamp = Long.parseLong(result);
                // Response values 0, 10 and 1 each get their own message. Every other number is
                // read as the expiry moment.
                if (timeStamp == 0) {
                    Utils.showNeutralDialog(UpgradeCode.this, "This license expired or not found.");
                }  else if (timeStamp == 10) {
                    Utils.showNeutralDialog(UpgradeCode.this, "This license is already used.");
                }  else if (timeStamp == 1) {
                    Utils.showNeutralDialog(UpgradeCode.this, "This license is suspended.");
                }  else {
                    Calendar calTimestamp = Calendar.getInstance();
                    Calendar calToday = Calendar.getInstance();

                    // The server value is in seconds and is scaled to milliseconds. For example,
                    // 5000 becomes 5,000,000 ms, which lies in the past, so the expired branch
                    // runs.
                    calTimestamp.setTimeInMillis(timeStamp * 1000);

                    // An expiry equal to or before the current moment counts as expired. Only a
                    // strictly future expiry is registered, as LICENSE_YEAR with that expiry in
                    // milliseconds as its date.
                    if (calToday.after(calTimestamp)  || calToday.compareTo(calTimestamp) == 0) {
                        Utils.showNeutralDialog(UpgradeCode.this, "This license expired..");
                    } else {
                        Prefs.registerLicense(UpgradeCode.this, calTimestamp.getTimeInMillis(), Constants.LICENSE_YEAR);
                        showNeutralDialog();
                    }
                }

            } catch (Exception e) {
                Utils.showNeutralDialog(UpgradeCode.this, "License activation failed.");

            }
        }
    }

}
