/*
 * Holds the views of activity_widget_sizable_settings: a toolbar, a dark/light radio group, three
 * seek bars each followed by a TextView of the same prefix, and a nested binding for the widget
 * preview. inflate creates the tree with no parent and hands it to bind, which can also wrap a
 * tree inflated elsewhere. The root is cast to LinearLayout, so a different root type in the
 * layout throws ClassCastException.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import com.welrolix.LifeReminders.R;

/**
 * The views of layout activity_widget_sizable_settings, looked up once by id.
 */
public final class ActivityWidgetSizableSettingsBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final RadioGroup colorGroup;
    public final RadioButton rbDark;
    public final RadioButton rbLight;
    public final SeekBar labelSeekBar;
    public final TextView labelValue;
    public final SeekBar dateSeekBar;
    public final TextView dateValue;
    public final SeekBar transparencySeekBar;
    public final TextView transparencyValue;
    public final WidgetSizablePreviewBinding preview;

    private ActivityWidgetSizableSettingsBinding(View root) {
        rootView = (LinearLayout) root;
        toolbar = root.findViewById(R.id.toolbar);
        colorGroup = root.findViewById(R.id.colorGroup);
        rbDark = root.findViewById(R.id.rbDark);
        rbLight = root.findViewById(R.id.rbLight);
        labelSeekBar = root.findViewById(R.id.labelSeekBar);
        labelValue = root.findViewById(R.id.labelValue);
        dateSeekBar = root.findViewById(R.id.dateSeekBar);
        dateValue = root.findViewById(R.id.dateValue);
        transparencySeekBar = root.findViewById(R.id.transparencySeekBar);
        transparencyValue = root.findViewById(R.id.transparencyValue);
        // The preview subtree is found by id here and handed to WidgetSizablePreviewBinding.bind,
        // which builds the nested binding from it.
        preview = WidgetSizablePreviewBinding.bind(root.findViewById(R.id.preview));
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityWidgetSizableSettingsBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_widget_sizable_settings, null, false));
    }

    public static ActivityWidgetSizableSettingsBinding bind(View root) {
        return new ActivityWidgetSizableSettingsBinding(root);
    }
}
