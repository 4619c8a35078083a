package com.welrolix.LifeReminders.Services;

import LR.AccountUtils;
import LR.LicenseClient;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDListenerService extends FirebaseInstanceIdService
{
    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void a()
    {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().d();
        // The log line leaves out the token value itself.
        Log.d("InstIDListenerService", "Refreshed token received");


        // Send the Instance ID token to the app server.
        sendRegistrationToServer(refreshedToken);
    }


    private void sendRegistrationToServer(String token) {
        LicenseClient sendLic = new LicenseClient();
        // The e-mail is looked up with the new token, then both go to the server together.
        String eMail = AccountUtils.getEmail(this, token);
        sendLic.sendRegistration(getApplicationContext(), eMail, token);
    }
}
