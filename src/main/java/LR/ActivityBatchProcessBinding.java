/*
 * Holds the views of the batch-process screen, found by ID, so an activity can reach them without
 * calling findViewById itself. The inflate overloads build the view tree from the
 * activity_batch_process layout and pass its root to bind. bind looks up the ad container, the
 * toolbar and the reminder list, and builds the holder only when all three exist.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolix.LifeReminders.R;

public final class ActivityBatchProcessBinding {
    public final LinearLayout adMobLayout;
    public final RecyclerView reminderList;
    public final ConstraintLayout rootView;
    public final Toolbar toolbar;

    public ActivityBatchProcessBinding(ConstraintLayout rootView, LinearLayout adMob, Toolbar myToolbar, RecyclerView reminderList) {
        this.rootView = rootView;
        this.adMobLayout = adMob;
        this.toolbar = myToolbar;
        this.reminderList = reminderList;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityBatchProcessBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToRoot is true, root must not be null, because the inflated view is added to it.
     */
    public static ActivityBatchProcessBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Inflates with attach set to false even when attaching, so the inflater returns the
        // layout's own root rather than the parent; addView then attaches it by hand.
        View root2 = inflater.inflate(R.layout.activity_batch_process, root, false);
        if (attachToRoot) {
            root.addView(root2);
        }
        return bind(root2);
    }

    public static ActivityBatchProcessBinding bind(View rootView) {
        // id always holds the view ID being checked, so the exception can name the first one
        // missing.
        int id = R.id.adMob;
        LinearLayout layout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.adMob);
        if (layout != null) {
            id = R.id.my_toolbar;
            Toolbar tool2bar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.my_toolbar);
            if (tool2bar != null) {
                id = R.id.reminder_list;
                RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.reminder_list);
                if (recycler != null) {
                    return new ActivityBatchProcessBinding((ConstraintLayout) rootView, layout, tool2bar, recycler);
                }
            }
        }
        // Reached when any lookup returns null. The message holds the resource name of that ID.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
