/*
 * Wraps an inflated reminder_details_content tree and keeps its texts, check box, map view and row
 * containers in final fields, so the details screen fills them without repeated lookups. Both
 * inflate and bind end in the private constructor.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.MapView;

import com.welrolix.LifeReminders.R;

/**
 * The views of layout reminder_details_content, looked up once by id.
 */
public final class ReminderDetailsContentBinding {
    private final LinearLayout rootView;
    public final TextView txtLabel;
    public final TextView txtComment;
    public final TextView txtCategory;
    public final LinearLayout scheduleRow;
    public final TextView txtTime;
    public final TextView txtTimeLeft;
    public final TextView txtDismissTime;
    public final TextView txtFromDismiss;
    public final LinearLayout repeatRow;
    public final TextView txtRepeat;
    public final TextView txtRepeatEnd;
    public final CheckBox chkDontRepeat;
    public final LinearLayout locationRow;
    public final TextView txtLocation;
    public final MapView mapView;
    public final LinearLayout contactRow;
    public final TextView txtContact;

    /**
     * Each lookup runs once here; an id missing from the tree leaves its field null, and a root
     * that is not a LinearLayout makes the cast throw.
     */
    private ReminderDetailsContentBinding(View root) {
        rootView = (LinearLayout) root;
        txtLabel = root.findViewById(R.id.txtLabel);
        txtComment = root.findViewById(R.id.txtComment);
        txtCategory = root.findViewById(R.id.txtCategory);
        scheduleRow = root.findViewById(R.id.scheduleRow);
        txtTime = root.findViewById(R.id.txtTime);
        txtTimeLeft = root.findViewById(R.id.txtTimeLeft);
        txtDismissTime = root.findViewById(R.id.txtDismissTime);
        txtFromDismiss = root.findViewById(R.id.txtFromDismiss);
        repeatRow = root.findViewById(R.id.repeatRow);
        txtRepeat = root.findViewById(R.id.txtRepeat);
        txtRepeatEnd = root.findViewById(R.id.txtRepeatEnd);
        chkDontRepeat = root.findViewById(R.id.chkDontRepeat);
        locationRow = root.findViewById(R.id.locationRow);
        txtLocation = root.findViewById(R.id.txtLocation);
        // Only the MapView is found here; as a Maps SDK view it still needs its host's lifecycle
        // calls, such as onCreate and onResume, forwarded to it before it draws.
        mapView = root.findViewById(R.id.mapView);
        contactRow = root.findViewById(R.id.contactRow);
        txtContact = root.findViewById(R.id.txtContact);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating with a null parent and attachToRoot false returns a detached root whose layout_
     * attributes have no parent to resolve against, and the caller must add getRoot() to a
     * container itself.
     */
    public static ReminderDetailsContentBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.reminder_details_content, null, false));
    }

    public static ReminderDetailsContentBinding bind(View root) {
        return new ReminderDetailsContentBinding(root);
    }
}
