/*
 * Runs a dialog-styled activity offering three donation choices, each of which sets RESULT_OK for
 * the caller. The "none" and store buttons close the activity, the store button after opening the
 * store page. The PayPal button only shows a message and leaves the activity open.
 */
package com.welrolix.LifeReminders.UI;

import LR.AnalyticsTracker;
import LR.MarketHelper;
import LR.ThemeHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welrolix.LifeReminders.R;

public class DonateDialog extends BaseSnackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackActivity(this);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(ThemeHelper.themeFor(getBaseContext(), true));
        setContentView(R.layout.dialog_donate);
        ThemeHelper.apply(this, getWindow().getDecorView(), true);

        Button button = (Button) findViewById(R.id.bnDonateNone);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        button = (Button) findViewById(R.id.bnDonatePaypal);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity stays open here, so the user can still pick another button.
                showToast("Please use the Store or go the the website", true);
                setResult(Activity.RESULT_OK);
            }
        });

        button = (Button) findViewById(R.id.bnDonateMarket);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                MarketHelper.openStore(getBaseContext());
                finish();
            }
        });
    }
}
