package com.welrolix.LifeReminders.UI.Preferences;

import LR.EmailSender;
import LR.NetworkUtils;
import LR.Preferences;
import LR.ThemeHelper;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Label;
import com.google.api.services.gmail.model.ListLabelsResponse;
import com.welrolix.LifeReminders.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the Google account used for mail, stores it in the preferences and checks access by
 * listing that account's Gmail labels. The screen closes once a non-empty label list comes back.
 */
public class GmailSettingsActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Callbacks for permissions change
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Created in initViews, so this and the view fields stay null until onCreate has run it.
     */
    public GoogleAccountCredential credential;
    public TextView outputText;
    public Button selectAccountButton;
    public ProgressDialog progressDialog;
    public TextView selectedAccountText;

    /**
     * Uses the stored mail account if there is one, otherwise lets the user pick an account.
     * If the GET_ACCOUNTS permission is missing, it is requested first.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        // The request code passed to requestPermission must match the PermissionRequest value on
        // this method.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {

            String accountName = Preferences.getMailUser(this);
            // A stored account that still exists on the device skips the picker and the refresh
            // starts straight away.
            if (!TextUtils.isEmpty(accountName)) {
                credential.setSelectedAccountName(accountName);
            }
            if (credential.getSelectedAccountName() != null) {
                refreshLabels();
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(credential.newChooseAccountIntent(),
                        1000);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(this, "This app needs to access your Google account (via Contacts).",
                    1003, Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Must run after setContentView, since every view is looked up by id from that layout.
     */
    public final void initViews() {
        /* Initialize the views */
        selectAccountButton = (Button)findViewById(R.id.bnSelectAccount);
        selectAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled again right after, because chooseAccount only starts the
                // picker or the permission dialog and returns without waiting for it.
                selectAccountButton.setEnabled(false);
                outputText.setText("");
                startAccountChooser(GmailSettingsActivity.this);
                selectAccountButton.setEnabled(true);
            }
        });
        outputText = (TextView)findViewById(R.id.lblOutputText);
        outputText.setText("");

        selectedAccountText = (TextView)findViewById(R.id.lblSelectedGmailAccount);
        selectedAccountText.setText(Preferences.getMailUser(this));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Calling Gmail API ...");

        // No account is selected yet; chooseAccount or the picker result sets one before any
        // request is made. ExponentialBackOff retries with growing delays.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(EmailSender.SCOPES))
                .setBackOff(new ExponentialBackOff());
    }

    /**
     * A dialog is shown only when the user can resolve the problem; for any other failing status
     * nothing is shown.
     */
    public final void checkGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesError(connectionStatusCode);
        }

    }

    /**
     * Only SUCCESS counts as available; every other status, resolvable or not, returns false.
     */
    public final boolean isGooglePlayServicesAvailable2() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Conditions are checked in order and only the first failing one is handled. The dialogs
     * opened from here call this method again on success, so the chain restarts from the top.
     */
    public final void refreshLabels() {
        // When Play Services are missing and not resolvable by the user, no dialog and no message
        // appear.
        if (!isGooglePlayServicesAvailable2()) {
            checkGooglePlayServices();
        } else if (credential.getSelectedAccountName() == null) {
            chooseAccount();
        } else if (!NetworkUtils.isOnline(getApplicationContext())) {
            outputText.setText("No network connection available.");
        } else {
            // An AsyncTask instance can only be executed once, so a new task is created for each
            // refresh.
            new MakeRequestTask(credential).execute();
        }
    }

    /**
     * An asynchronous task that handles the Gmail API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    public class MakeRequestTask extends AsyncTask<Void, Void, List<String>> {
        /**
         * Built in the constructor on the thread that creates the task; only fetchLabels runs in
         * the background.
         */
        public com.google.api.services.gmail.Gmail gmailService = null;
        public Exception lastException = null;

        /**
         * Runs on the UI thread from onPostExecute. A null or empty list leaves the screen open
         * with a message.
         */
        public void displayLabels(List<String> labels) {
            progressDialog.hide();
            if (labels == null || labels.size() == 0) {
                outputText.setText("No results returned.");
            } else {
                // This inserts into the list returned by fetchLabels, so that list itself is
                // changed.
                labels.add(0, "Data retrieved using the Gmail API:");
                outputText.setText(TextUtils.join("\n", labels));
                // A non-empty label list is taken as proof that the account works, so the screen
                // closes.
                GmailSettingsActivity.this.finish();
            }
        }

        public MakeRequestTask(GoogleAccountCredential credential) {
            NetHttpTransport transport = new NetHttpTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

            // Get a Gmail service object we can use to access the Gmail API
            com.google.api.services.gmail.Gmail.Builder builder =
                    new com.google.api.services.gmail.Gmail.Builder(transport, jsonFactory, credential);

            String rootUrl = Preferences.getMailServerUrl(GmailSettingsActivity.this);
            if (rootUrl != null) builder.setRootUrl(rootUrl);
            gmailService = builder
                    .setApplicationName("Gmail API Android Quickstart")
                    .build();

        }

        /**
         * Fetch the user's labels using the Gmail API
         * @return List of label names
         * @throws IOException
         */
        public final List<String> fetchLabels() throws IOException {
            List<String> labels = new ArrayList<>();

            // List the labels of the signed-in user
            ListLabelsResponse response = this.gmailService.users().labels().list("me").execute();
            for (Label label : response.getLabels()) {
                labels.add(label.getName());
            }

            return labels;
        }

        /**
         * Called before the Async task is invoked, so we can show the progress dialog.
         */
        @Override
        public void onPreExecute() {
            outputText.setText("");
            progressDialog.show();
        }

        @Override
        public List<String> doInBackground(Void... params) {
            // Any failure is stored in lastException and the task is cancelled, so onCancelled
            // runs instead of onPostExecute and reports it.
            try {
                return fetchLabels();
            } catch (Exception e) {
                lastException = e;
                cancel(true);
                return null;
            }
        }

        /**
         * Once the task has been completed, we can hide the progress dialog and display
         * either the results of the Task, or an error message
         * @param output
         */
        @Override
        public void onPostExecute(List<String> output) {
            displayLabels(output);
        }

        /**
         * When the task is cancelled, we need to close it all down and display the error
         * message.
         */
        @Override
        public void onCancelled() {

            progressDialog.hide();
            // lastException is null only when the task was cancelled without a failure in
            // doInBackground.
            if (lastException != null) {
                if (lastException instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesError(
                            ((GooglePlayServicesAvailabilityIOException)lastException)
                                    .getConnectionStatusCode());
                } else if (lastException instanceof UserRecoverableAuthIOException) {
                    // Request code 1001 brings the outcome back to onActivityResult, which
                    // refreshes again on RESULT_OK.
                    startActivityForResult(
                            ((UserRecoverableAuthIOException)lastException).getIntent(),
                            1001);
                } else {
                    outputText.setText("The following error occurred:\n"
                            + lastException.getMessage());
                }
            } else {
                outputText.setText("Request cancelled.");
            }
        }
    }

    /**
     * Pop up a Google Play dialog asking the user to take corrective action.
     *
     * @param connectionStatusCode
     */
    public void showGooglePlayServicesError(int connectionStatusCode) {
        // The Google Play services APK is old, disabled, or not present.
        // Show a dialog created by Google Play services that allows
        // the user to update the APK
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Request code 1002 routes the dialog's outcome back to onActivityResult.
        Dialog dialog = apiAvailability.getErrorDialog(this,
                connectionStatusCode,
                1002);
        dialog.show();
    }

    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode  code indicating the result of the incoming
     *                    activity result.
     * @param data        Intent (containing result data) returned by incoming
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1000 is the account picker, 1001 the authorization retry from
        // onCancelled, 1002 the Play Services dialog. Each success path calls refreshLabels again.
        switch (requestCode) {
            case 1002:
                if (resultCode != RESULT_OK) {
                    outputText.setText(
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.");
                } else {
                    refreshLabels();
                }
                break;
            case 1000:
                // A cancelled picker or a missing name leaves the stored account unchanged.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // Saved before refreshing, so a later chooseAccount uses this account
                        // without showing the picker.
                        Preferences.setMailUser(this, accountName);
                        selectedAccountText.setText(accountName);
                        credential.setSelectedAccountName(accountName);
                        refreshLabels();
                    }
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK) {
                    refreshLabels();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmail_settings);

        ThemeHelper.apply(this, getWindow().getDecorView(), false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.strMailActivityTitle);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The Up arrow closes this screen; super still runs after the switch.
            case android.R.id.home:
            {
                finish();
                break;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static entry point to the private chooseAccount.
     */
    public static void startAccountChooser(GmailSettingsActivity gmailSettingsActivity) {
        gmailSettingsActivity.chooseAccount();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper with this activity as the callback target.
        EasyPermissions.onRequestPermissionsResult(requestCode
                , permissions, grantResults, this);
    }

    public static Button getSelectAccountButton(GmailSettingsActivity gmailSettingsActivity) {
        return gmailSettingsActivity.selectAccountButton;
    }

    public static TextView getOutputText(GmailSettingsActivity gmailSettingsActivity) {
        return gmailSettingsActivity.outputText;
    }

}
