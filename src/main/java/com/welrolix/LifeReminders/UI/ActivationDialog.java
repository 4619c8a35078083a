/*
 * Shows a dialog where the user enters a license code and checks it off the UI thread.
 * onCreateDialog builds the alert with empty button listeners, and onStart then takes over the
 * positive button so the check runs without the dialog closing. ValidationTask checks the code
 * against this device's ID, stores the ID and refreshes LicenseState on success, then closes the
 * shared progressDialog and shows the outcome. The fragment closes only on success, so a failed
 * code can be retried.
 */
package com.welrolix.LifeReminders.UI;

import LR.Preferences;
import LR.DeviceInfo;
import LR.LicenseChecker;
import LR.LicenseState;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welrolix.LifeReminders.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class ActivationDialog extends AppCompatDialogFragment {
    /**
     * Created by the positive-button click and dismissed by ValidationTask when the check ends.
     */
    ProgressDialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Activate Code");
        builder.setView(R.layout.dialog_activate_paypal);
        builder.setPositiveButton(R.string.bnOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setNegativeButton(R.string.bnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so its buttons exist only after this call.
        super.onStart();
        AlertDialog myDialog = (AlertDialog) getDialog();
        if (myDialog != null) {
            // Handle the positive button here, once the dialog exists
            myDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.show();
                    EditText editText = (EditText) getDialog().findViewById(R.id.txtLicense);
                    // Each click starts a new task and overwrites progressDialog with a new one.
                    new ValidationTask().execute(editText.getText().toString());
                }

            });
        }
    }


    class ValidationTask extends AsyncTask<String, String, Boolean> {

        private ValidationTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
              return validateLicense(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }
        @Override
        protected void onProgressUpdate(String... values) {
            setProgressMessage(values);
        }

        protected void setProgressMessage(String... values) {
            super.onProgressUpdate(values);
            // Only the first value is shown; validateLicense publishes one message.
            progressDialog.setMessage(values[0]);
        }

        // Handle result
        protected void handleResult(Boolean bSuccess) {
            super.onPostExecute(bSuccess);

            // Runs on the UI thread for both outcomes, so the spinner never outlives the check.
            if (progressDialog != null) progressDialog.dismiss();
            if (bSuccess) {
                Toast.makeText(getContext(),"ID activation done", Toast.LENGTH_LONG).show();
                // Only a successful check closes the fragment; on failure the entered code stays
                // in the box.
                dismiss();
            } else {
                Toast.makeText(getContext(),"Error activating ID, try again please", Toast.LENGTH_LONG).show();
            }
        }

        protected Boolean validateLicense(String... params) {
            // Check the entered license, then store the activation
            DeviceInfo con = new DeviceInfo(getContext());
            // Goes through onProgressUpdate, so the message is set on the UI thread while this
            // method continues in the background.
            publishProgress("Validating information...");
            // The entered code is checked together with this device's ID, the same ID that is
            // saved below.
            Boolean bSuccess = LicenseChecker.checkLicense(getContext(),params[0], con.getDeviceId().toString());
            if (bSuccess) {
                // Only a successful check saves the device ID and refreshes LicenseState; a
                // failure changes neither.
                Preferences.INSTANCE.setDeviceId(getContext(), con.getDeviceId().toString());
                LicenseState.getInstance().refresh();
            }
            return bSuccess;
        }

    }
}
