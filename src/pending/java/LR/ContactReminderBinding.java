/*
 * Holds typed references to the views of a contact reminder layout. bind looks up each required
 * child of the given root by resource id and returns a filled binding. If a lookup yields null, it
 * throws NullPointerException naming that id. The root itself is stored twice, as rootView and as
 * rootLayout.
 */
package LR;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.welrolix.LifeReminders.R;

public final class ContactReminderBinding {

  /**
   * The view passed to bind, cast to LinearLayout.
   */
  public final LinearLayout rootView;

  public final Button bnContactManual;

  public final Button bnSelectContact;

  public final Button bnSelectContactFromLogs;

  public final ImageButton bnSelectNumber;

  public final CheckBox chkSendDirectSMS;

  public final CardView cvPicture;

  public final ImageView ivContact;

  public final TextView lblContactName;

  public final TextView lblContactNumber;

  public final TextView lblReminderWhat;

  public final LinearLayout panelCallParams;

  /**
   * The same object as rootView, taken by casting the root rather than by a lookup.
   */
  public final LinearLayout rootLayout;

  public final Button rbMakeCall;

  public final Button rbNotifier;

  public final Button rbSendEmail;

  public final Button rbSendSMS;

  /**
   * Toggle group whose child buttons appear here as rbMakeCall, rbNotifier, rbSendEmail and
   * rbSendSMS.
   */
  public final MaterialButtonToggleGroup rgReminderAction;

  public final EditText txtContactNumber;

  public final View viewSepTitle;

  /**
   * Stores the references as given with no null checks; bind is the path that ensures each one is
   * non-null.
   */
  public ContactReminderBinding(LinearLayout rootView, Button bnContactManual,
      Button bnSelectContact, Button bnSelectContactFromLogs,
      ImageButton bnSelectNumber, CheckBox chkSendDirectSMS,
      CardView cvPicture, ImageView ivContact, TextView lblContactName,
      TextView lblContactNumber, TextView lblReminderWhat,
      LinearLayout panelCallParams, LinearLayout rootLayout,
      Button rbMakeCall, Button rbNotifier, Button rbSendEmail,
      Button rbSendSMS, MaterialButtonToggleGroup rgReminderAction,
      EditText txtContactNumber, View viewSepTitle) {
    this.rootView = rootView;
    this.bnContactManual = bnContactManual;
    this.bnSelectContact = bnSelectContact;
    this.bnSelectContactFromLogs = bnSelectContactFromLogs;
    this.bnSelectNumber = bnSelectNumber;
    this.chkSendDirectSMS = chkSendDirectSMS;
    this.cvPicture = cvPicture;
    this.ivContact = ivContact;
    this.lblContactName = lblContactName;
    this.lblContactNumber = lblContactNumber;
    this.lblReminderWhat = lblReminderWhat;
    this.panelCallParams = panelCallParams;
    this.rootLayout = rootLayout;
    this.rbMakeCall = rbMakeCall;
    this.rbNotifier = rbNotifier;
    this.rbSendEmail = rbSendEmail;
    this.rbSendSMS = rbSendSMS;
    this.rgReminderAction = rgReminderAction;
    this.txtContactNumber = txtContactNumber;
    this.viewSepTitle = viewSepTitle;
  }

  /**
   * The root must be a LinearLayout: the casts for rootLayout and the result throw
   * ClassCastException otherwise. A view found under an id but of the wrong class also fails its
   * cast instead of being reported as missing.
   */
  public static ContactReminderBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    // Each null lookup breaks out of this labeled block, skipping the return and reaching the
    // throw with id still naming the failed lookup.
    missingId: {
      id = R.id.bnContactManual;
      // Lookups run in field order, so when several views are absent, only the first is reported.
      Button bnContactManual = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bnContactManual == null) {
        break missingId;
      }

      id = R.id.bnSelectContact;
      Button bnSelectContact = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bnSelectContact == null) {
        break missingId;
      }

      id = R.id.bnSelectContactFromLogs;
      Button bnSelectContactFromLogs = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bnSelectContactFromLogs == null) {
        break missingId;
      }

      id = R.id.bnSelectNumber;
      // Cast to ImageButton, unlike the plain Button lookups around it.
      ImageButton bnSelectNumber = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (bnSelectNumber == null) {
        break missingId;
      }

      id = R.id.chkSendDirectSMS;
      CheckBox chkSendDirectSMS = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (chkSendDirectSMS == null) {
        break missingId;
      }

      id = R.id.cvPicture;
      // The card is the androidx CardView, so the layout must use that class for the cast to
      // succeed.
      CardView cvPicture = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cvPicture == null) {
        break missingId;
      }

      id = R.id.ivContact;
      ImageView ivContact = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivContact == null) {
        break missingId;
      }

      id = R.id.lblContactName;
      TextView lblContactName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lblContactName == null) {
        break missingId;
      }

      id = R.id.lblContactNumber;
      TextView lblContactNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lblContactNumber == null) {
        break missingId;
      }

      id = R.id.lblReminderWhat;
      TextView lblReminderWhat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lblReminderWhat == null) {
        break missingId;
      }

      id = R.id.panelCallParams;
      // Nested layout that holds the call settings, looked up like any other child.
      LinearLayout panelCallParams = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (panelCallParams == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it can't trigger the missing-view path.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.rbMakeCall;
      Button rbMakeCall = (Button) ViewBindings.findChildViewById(rootView, id);
      if (rbMakeCall == null) {
        break missingId;
      }

      id = R.id.rbNotifier;
      Button rbNotifier = (Button) ViewBindings.findChildViewById(rootView, id);
      if (rbNotifier == null) {
        break missingId;
      }

      id = R.id.rbSendEmail;
      Button rbSendEmail = (Button) ViewBindings.findChildViewById(rootView, id);
      if (rbSendEmail == null) {
        break missingId;
      }

      id = R.id.rbSendSMS;
      Button rbSendSMS = (Button) ViewBindings.findChildViewById(rootView, id);
      if (rbSendSMS == null) {
        break missingId;
      }

      id = R.id.rgReminderAction;
      // Cast to the Material toggle group type, so a plain layout under this id would fail the
      // cast.
      MaterialButtonToggleGroup rgReminderAction = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (rgReminderAction == null) {
        break missingId;
      }

      id = R.id.txtContactNumber;
      EditText txtContactNumber = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (txtContactNumber == null) {
        break missingId;
      }

      id = R.id.viewSepTitle;
      // Kept as a plain View, so any view class is accepted under this id.
      View viewSepTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewSepTitle == null) {
        break missingId;
      }

      // Arguments must stay in the constructor's parameter order, since several share the same
      // type and a swap would still compile.
      return new ContactReminderBinding((LinearLayout) rootView, bnContactManual, bnSelectContact,
          bnSelectContactFromLogs, bnSelectNumber, chkSendDirectSMS, cvPicture, ivContact,
          lblContactName, lblContactNumber, lblReminderWhat, panelCallParams, rootLayout,
          rbMakeCall, rbNotifier, rbSendEmail, rbSendSMS, rgReminderAction, txtContactNumber,
          viewSepTitle);
    }
    // Turns the numeric id into its full resource name for the message; an id unknown to the
    // resources makes this throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
