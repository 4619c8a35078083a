/*
 * Shows a calendar screen and, on creation, moves its CalendarView to one fixed date.
 */
package com.welrolix.LifeReminders.UI.Calendar;

import android.os.Bundle;
import android.widget.CalendarView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolix.LifeReminders.R;

import java.util.Calendar;

public class CalendarActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);
        CalendarView cv = (CalendarView)findViewById(R.id.calendarView);
        Calendar cal = Calendar.getInstance();
        // Months are zero-based, so this is 22 April 2016
        cal.set(2016, 4 -1, 22);
        // Only year, month and day were changed, so the time of day stays the current one; the
        // epoch milliseconds go to setDate.
        long dt = cal.getTimeInMillis();
        cv.setDate(dt);
    }

}
