/*
 * Inflates activity_list_item_settings and looks up its switches, size seek bars and colour
 * buttons once, together with the views of an embedded list row that serves as a preview. inflate
 * is the only entry point: the constructor looks up the root's children, then hands the view found
 * under listItemPreview to Preview, which looks up the row's own views inside it. Callers read the
 * public final fields directly, and none of them change after construction.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrolix.LifeReminders.R;

/** View binding for the {@code activity_list_item_settings} layout and its list row preview. */
public final class ActivityListItemSettingsBinding {
    public final View root;
    public final CompoundButton boldLabelSwitch;
    public final CompoundButton showCategorySwitch;
    public final CompoundButton showIconSwitch;
    public final CompoundButton squareIconSwitch;
    public final SeekBar labelSizeSeekBar;
    public final SeekBar dateSizeSeekBar;
    public final SeekBar secondarySizeSeekBar;
    public final ImageButton labelColorButton;
    public final ImageButton dateColorButton;
    public final ImageButton secondaryColorButton;
    public final Preview listItemPreview;

    /** The included list row ({@code shedule_row}). */
    public static final class Preview {
        public final TextView labelText;
        public final TextView dateText;
        public final TextView detailText;
        public final TextView extraText;
        public final TextView noteText;
        public final View categoryView;
        public final View iconLayout;
        public final ImageView iconShape;
        public final ImageView iconImage;

        /**
         * Field names do not follow the row's ids: dateText takes txtLine2, detailText txtLine1,
         * extraText txtLine3 and noteText txtDateDiff. Renaming a row id has to be matched here by
         * id, not by the field name.
         */
        Preview(View row) {
            labelText = ViewBindings.findChildViewById(row, R.id.txtName);
            dateText = ViewBindings.findChildViewById(row, R.id.txtLine2);
            detailText = ViewBindings.findChildViewById(row, R.id.txtLine1);
            extraText = ViewBindings.findChildViewById(row, R.id.txtLine3);
            noteText = ViewBindings.findChildViewById(row, R.id.txtDateDiff);
            categoryView = ViewBindings.findChildViewById(row, R.id.lineCategory);
            iconLayout = ViewBindings.findChildViewById(row, R.id.panelListIcon);
            iconShape = ViewBindings.findChildViewById(row, R.id.ivIconBackground);
            iconImage = ViewBindings.findChildViewById(row, R.id.ivIconContent);
        }
    }

    private ActivityListItemSettingsBinding(View root) {
        this.root = root;
        boldLabelSwitch = ViewBindings.findChildViewById(root, R.id.boldLabelSwitch);
        showCategorySwitch = ViewBindings.findChildViewById(root, R.id.showCategorySwitch);
        showIconSwitch = ViewBindings.findChildViewById(root, R.id.showIconSwitch);
        squareIconSwitch = ViewBindings.findChildViewById(root, R.id.squareIconSwitch);
        labelSizeSeekBar = ViewBindings.findChildViewById(root, R.id.labelSizeSeekBar);
        dateSizeSeekBar = ViewBindings.findChildViewById(root, R.id.dateSizeSeekBar);
        secondarySizeSeekBar = ViewBindings.findChildViewById(root, R.id.secondarySizeSeekBar);
        labelColorButton = ViewBindings.findChildViewById(root, R.id.labelColorButton);
        dateColorButton = ViewBindings.findChildViewById(root, R.id.dateColorButton);
        secondaryColorButton = ViewBindings.findChildViewById(root, R.id.secondaryColorButton);
        // The preview's lookups start from the view found under listItemPreview, not from root, so
        // the row's ids are searched only inside that included row.
        listItemPreview = new Preview(ViewBindings.findChildViewById(root, R.id.listItemPreview));
    }

    public View getRoot() {
        return root;
    }

    public static ActivityListItemSettingsBinding inflate(LayoutInflater inflater) {
        // Passing a null parent with attachToRoot false leaves the caller to attach getRoot()
        // itself, usually through setContentView.
        return new ActivityListItemSettingsBinding(inflater.inflate(R.layout.activity_list_item_settings, null, false));
    }
}
