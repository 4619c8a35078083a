/*
 * Inflates the activity_backup layout with no parent and keeps its root, list and empty view for
 * the screen to read; inflate is the only way to get one, since the constructor is private.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.welrolix.LifeReminders.R;

/** View binding for the {@code activity_backup} layout. */
public final class ActivityBackupBinding {
    public final View root;
    public final View linearLayout;
    public final ListView listView;
    public final View emptyView;

    private ActivityBackupBinding(View root) {
        this.root = root;
        // linearLayout is the root object itself, not a child found by id, so both fields point at
        // one view.
        this.linearLayout = root;
        this.listView = ViewBindings.findChildViewById(root, R.id.listView);
        this.emptyView = ViewBindings.findChildViewById(root, R.id.emptyView);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityBackupBinding inflate(LayoutInflater inflater) {
        return new ActivityBackupBinding(inflater.inflate(R.layout.activity_backup, null, false));
    }
}
