/*
 * Collects the views of the activity_list_item_settings layout into one object with typed fields.
 * inflate builds the layout and passes it to bind. bind looks up each required child by ID in a
 * fixed order, wraps the two included layouts in their own bindings, and then builds the instance.
 * The first missing child stops the process with a NullPointerException that names its ID. Every
 * field is final and set once by the constructor, so a binding keeps pointing at the views it was
 * built from.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welrolix.LifeReminders.R;

public final class SettingsListItemBinding {
  /**
   * The inflated root; bind casts the given view to LinearLayout, so a root of another type fails
   * with ClassCastException.
   */
  public final LinearLayout rootView;

  public final CheckBox chkListBoldLabel;

  public final ImageView ivIconDateColor;

  public final ImageView ivIconLabelColor;

  public final ImageView ivIconSecondaryColor;

  /**
   * Holds the nested binding that ToolbarPanelBinding.bind builds from the panelToolbar child, not
   * the raw view.
   */
  public final ToolbarPanelBinding panelToolbar;

  public final CheckBox prefListShowCategory;

  public final CheckBox prefListSquareIcon;

  public final CheckBox prefShowListIcon;

  public final SeekBar seekBarDateSize;

  public final SeekBar seekBarNameSize;

  public final SeekBar seekBarSecondarySize;

  /**
   * Like panelToolbar, this holds a nested binding for the child whose R.id name has this same
   * spelling.
   */
  public final ScheduleRowBinding sheduleRow;

  public SettingsListItemBinding(LinearLayout rootView, CheckBox chkListBoldLabel,
      ImageView ivIconDateColor, ImageView ivIconLabelColor,
      ImageView ivIconSecondaryColor, ToolbarPanelBinding panelToolbar,
      CheckBox prefListShowCategory, CheckBox prefListSquareIcon,
      CheckBox prefShowListIcon, SeekBar seekBarDateSize,
      SeekBar seekBarNameSize, SeekBar seekBarSecondarySize,
      ScheduleRowBinding sheduleRow) {
    this.rootView = rootView;
    this.chkListBoldLabel = chkListBoldLabel;
    this.ivIconDateColor = ivIconDateColor;
    this.ivIconLabelColor = ivIconLabelColor;
    this.ivIconSecondaryColor = ivIconSecondaryColor;
    this.panelToolbar = panelToolbar;
    this.prefListShowCategory = prefListShowCategory;
    this.prefListSquareIcon = prefListSquareIcon;
    this.prefShowListIcon = prefShowListIcon;
    this.seekBarDateSize = seekBarDateSize;
    this.seekBarNameSize = seekBarNameSize;
    this.seekBarSecondarySize = seekBarSecondarySize;
    this.sheduleRow = sheduleRow;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is inflated without a parent's layout params and
   * is not attached to anything.
   */
  public static SettingsListItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the inflater returns the inflated root itself. A given parent
    // only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_list_item_settings, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first missing child. A child that exists but has the wrong type fails its
   * cast with ClassCastException instead.
   */
  public static SettingsListItemBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, and id still holds the ID that was not
    // found; the code after the block turns that ID into the error message.
    missingId: {
      id = R.id.chkListBoldLabel;
      CheckBox chkListBoldLabel = (CheckBox) ViewLookup.findChildViewById(rootView, id);
      if (chkListBoldLabel == null) {
        break missingId;
      }

      id = R.id.ivIconDateColor;
      ImageView ivIconDateColor = (ImageView) ViewLookup.findChildViewById(rootView, id);
      if (ivIconDateColor == null) {
        break missingId;
      }

      id = R.id.ivIconLabelColor;
      ImageView ivIconLabelColor = (ImageView) ViewLookup.findChildViewById(rootView, id);
      if (ivIconLabelColor == null) {
        break missingId;
      }

      id = R.id.ivIconSecondaryColor;
      ImageView ivIconSecondaryColor = (ImageView) ViewLookup.findChildViewById(rootView, id);
      if (ivIconSecondaryColor == null) {
        break missingId;
      }

      id = R.id.panelToolbar;
      View panelToolbar = ViewLookup.findChildViewById(rootView, id);
      if (panelToolbar == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, so a failure inside
      // ToolbarPanelBinding.bind comes up before the remaining children are checked.
      ToolbarPanelBinding binding_panelToolbar = ToolbarPanelBinding.bind(panelToolbar);

      id = R.id.pref_list_show_category;
      CheckBox prefListShowCategory = (CheckBox) ViewLookup.findChildViewById(rootView, id);
      if (prefListShowCategory == null) {
        break missingId;
      }

      id = R.id.pref_list_square_icon;
      CheckBox prefListSquareIcon = (CheckBox) ViewLookup.findChildViewById(rootView, id);
      if (prefListSquareIcon == null) {
        break missingId;
      }

      id = R.id.pref_show_list_icon;
      CheckBox prefShowListIcon = (CheckBox) ViewLookup.findChildViewById(rootView, id);
      if (prefShowListIcon == null) {
        break missingId;
      }

      id = R.id.seekBarDateSize;
      SeekBar seekBarDateSize = (SeekBar) ViewLookup.findChildViewById(rootView, id);
      if (seekBarDateSize == null) {
        break missingId;
      }

      id = R.id.seekBarNameSize;
      SeekBar seekBarNameSize = (SeekBar) ViewLookup.findChildViewById(rootView, id);
      if (seekBarNameSize == null) {
        break missingId;
      }

      id = R.id.seekBarSecondarySize;
      SeekBar seekBarSecondarySize = (SeekBar) ViewLookup.findChildViewById(rootView, id);
      if (seekBarSecondarySize == null) {
        break missingId;
      }

      id = R.id.sheduleRow;
      View sheduleRow = ViewLookup.findChildViewById(rootView, id);
      if (sheduleRow == null) {
        break missingId;
      }
      ScheduleRowBinding binding_sheduleRow = ScheduleRowBinding.bind(sheduleRow);

      // Reached only when every lookup has succeeded.
      return new SettingsListItemBinding((LinearLayout) rootView, chkListBoldLabel, ivIconDateColor,
          ivIconLabelColor, ivIconSecondaryColor, binding_panelToolbar, prefListShowCategory,
          prefListSquareIcon, prefShowListIcon, seekBarDateSize, seekBarNameSize, seekBarSecondarySize,
          binding_sheduleRow);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the exception names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
