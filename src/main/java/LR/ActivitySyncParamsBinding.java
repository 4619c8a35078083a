/*
 * Inflates activity_sync_params and looks up its three cards, profile image and texts, sign-in and
 * sign-out buttons and sync switch once. The screen then reads them as public final fields.
 * inflate is the only factory, and the root is kept as a plain View with no cast.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolix.LifeReminders.R;

/** View binding for the {@code activity_sync_params} layout. */
public final class ActivitySyncParamsBinding {
    public final View root;
    public final View cardA;
    public final View cardB;
    public final View cardC;
    public final ImageView profileImage;
    public final TextView statusText;
    public final TextView profileView;
    public final Button signOutButton;
    public final TextView nameText;
    public final TextView fullNameText;
    /**
     * Typed as CompoundButton, so the layout may put a Switch, SwitchCompat or CheckBox here; the
     * checked state and its listener come from that base class.
     */
    public final CompoundButton syncSwitch;
    public final Button signInView;

    private ActivitySyncParamsBinding(View root) {
        this.root = root;
        this.cardA = ViewBindings.findChildViewById(root, R.id.cardA);
        this.cardB = ViewBindings.findChildViewById(root, R.id.cardB);
        this.cardC = ViewBindings.findChildViewById(root, R.id.cardC);
        this.profileImage = ViewBindings.findChildViewById(root, R.id.profileImage);
        this.statusText = ViewBindings.findChildViewById(root, R.id.statusText);
        this.profileView = ViewBindings.findChildViewById(root, R.id.profileView);
        this.signOutButton = ViewBindings.findChildViewById(root, R.id.signOutButton);
        this.nameText = ViewBindings.findChildViewById(root, R.id.nameText);
        this.fullNameText = ViewBindings.findChildViewById(root, R.id.fullNameText);
        this.syncSwitch = ViewBindings.findChildViewById(root, R.id.syncSwitch);
        this.signInView = ViewBindings.findChildViewById(root, R.id.signInView);
    }

    public View getRoot() {
        return root;
    }

    public static ActivitySyncParamsBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the caller has to attach getRoot() itself.
        return new ActivitySyncParamsBinding(inflater.inflate(R.layout.activity_sync_params, null, false));
    }
}
