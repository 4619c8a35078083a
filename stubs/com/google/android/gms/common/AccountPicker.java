// Stand-in for Google Play services, which this machine lacks: the platform account chooser.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    public static Intent newChooseAccountIntent(Account selected, ArrayList<Account> allowable, String[] types,
            boolean alwaysPrompt, String description, String authTokenType, String[] features, Bundle options) {
        // alwaysPrompt is ignored, unlike the real picker.
        return AccountManager.newChooseAccountIntent(selected, allowable, types, description, authTokenType, features, options);
    }
}
