/*
 * Inflates the channel-settings layout with no parent and keeps its root and its toolbar, found by
 * id once at construction, so a screen can use the root as its content.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.welrolix.LifeReminders.R;

/** View binding for the {@code activity_channel_settins} layout. */
public final class ChannelSettingsBinding {
    public final View root;
    public final Toolbar toolbar;

    private ChannelSettingsBinding(View root) {
        this.root = root;
        this.toolbar = ViewBindings.findChildViewById(root, R.id.toolbar);
    }

    public View getRoot() {
        return root;
    }

    /**
     * With a null parent and attachToRoot false, inflate returns the new layout root itself,
     * unattached.
     */
    public static ChannelSettingsBinding inflate(LayoutInflater inflater) {
        return new ChannelSettingsBinding(inflater.inflate(R.layout.activity_channel_settins, null, false));
    }
}
