/*
 * Inflates activity_places_selector and holds its toolbar, its select-location button and the
 * recycler view of the included content layout. The recycler view is looked up from the root and
 * wrapped in Content, so callers reach it as content.rvPlaceItemsList.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolix.LifeReminders.R;

/** View binding for the {@code activity_places_selector} layout and its included list. */
public final class ActivityPlacesSelectorBinding {
    public final View root;
    public final Toolbar toolbar;
    public final Button btnSelectLocation;
    public final Content content;

    /** The included {@code content_places_selector}. */
    public static final class Content {
        public final RecyclerView rvPlaceItemsList;

        Content(RecyclerView rvPlaceItemsList) {
            this.rvPlaceItemsList = rvPlaceItemsList;
        }
    }

    private ActivityPlacesSelectorBinding(View root) {
        this.root = root;
        this.toolbar = ViewBindings.findChildViewById(root, R.id.toolbar);
        this.btnSelectLocation = ViewBindings.findChildViewById(root, R.id.btnSelectLocation);
        // The type witness fixes the lookup's generic result to RecyclerView, which is the type
        // Content's constructor takes.
        this.content = new Content(ViewBindings.<RecyclerView>findChildViewById(root, R.id.rvPlaceItemsList));
    }

    public View getRoot() {
        return root;
    }

    public static ActivityPlacesSelectorBinding inflate(LayoutInflater inflater) {
        return new ActivityPlacesSelectorBinding(inflater.inflate(R.layout.activity_places_selector, null, false));
    }
}
