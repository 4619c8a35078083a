package LR;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolix.LifeReminders.R;

/** View binding for the channel list inside the {@code activity_channel_settins} layout. */
public final class ChannelSettingsContentBinding {
    public final RecyclerView rvList;

    private ChannelSettingsContentBinding(RecyclerView rvList) {
        this.rvList = rvList;
    }

    public static ChannelSettingsContentBinding bind(View root) {
        // The root passed in must contain the R.id.rvList view; it is looked up once and kept.
        return new ChannelSettingsContentBinding(ViewBindings.<RecyclerView>findChildViewById(root, R.id.rvList));
    }
}
