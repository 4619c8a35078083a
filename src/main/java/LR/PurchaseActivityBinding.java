/*
 * Binds the views of the activity_purchase layout to typed fields so callers reach them without
 * repeated lookups. inflate builds the view tree and passes its root to bind. bind finds each
 * required child by id in a fixed order, casts it, and builds a nested binding for the included
 * layout. The first absent view ends binding with an exception that names its id; otherwise the
 * constructor stores every view.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrolix.LifeReminders.R;

/**
 * All fields are final and set once by the constructor; when built through bind none of them is
 * null, because bind throws before construction if any lookup fails.
 */
public final class PurchaseActivityBinding {
  public final ConstraintLayout rootView;

  public final Button purchaseLevel1Button;

  public final Button purchaseLevel2Button;

  public final Button purchaseLevel3Button;

  public final Button retrievePurchaseButton;

  /**
   * Holds the nested binding of the included layout rather than its root View, so views inside the
   * include are reached through it.
   */
  public final IncludeLayoutBinding includedLayout;

  public final LinearLayout layout;

  /**
   * Looked up in bind under the id textView9.
   */
  public final TextView summaryText;

  public PurchaseActivityBinding(ConstraintLayout rootView, Button purchaseLevel1Button,
      Button purchaseLevel2Button, Button purchaseLevel3Button, Button retrievePurchaseButton,
      IncludeLayoutBinding includedLayout, LinearLayout layout, TextView summaryText) {
    this.rootView = rootView;
    this.purchaseLevel1Button = purchaseLevel1Button;
    this.purchaseLevel2Button = purchaseLevel2Button;
    this.purchaseLevel3Button = purchaseLevel3Button;
    this.retrievePurchaseButton = retrievePurchaseButton;
    this.includedLayout = includedLayout;
    this.layout = layout;
    this.summaryText = summaryText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PurchaseActivityBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root is created without layout params taken
    // from any parent.
    return inflate(inflater, null, false);
  }

  public static PurchaseActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, then adds the root itself, so bind
    // always gets the layout's own root and not the parent. Passing attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PurchaseActivityBinding bind(View rootView) {
    // Holds the id of the current lookup, so after a break the error message names the exact view
    // that was absent.
    int id;
    // Labeled block: each failed lookup breaks out to the throw below, and reaching the return
    // inside means all seven lookups succeeded.
    missingId: {
      id = R.id.bnPurchase_level_1;
      // The cast fails with ClassCastException if a view with this id exists but is not a Button;
      // only an absent view is reported as missing.
      Button purchaseLevel1Button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (purchaseLevel1Button == null) {
        break missingId;
      }

      id = R.id.bnPurchase_level_2;
      Button purchaseLevel2Button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (purchaseLevel2Button == null) {
        break missingId;
      }

      id = R.id.bnPurchase_level_3;
      Button purchaseLevel3Button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (purchaseLevel3Button == null) {
        break missingId;
      }

      id = R.id.bnRetrievePurchase;
      Button retrievePurchaseButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (retrievePurchaseButton == null) {
        break missingId;
      }

      id = R.id.include;
      // Kept as a plain View because it is handed to the nested binding, which does its own
      // lookups and can throw for views missing inside the include.
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      IncludeLayoutBinding binding_includedLayout = IncludeLayoutBinding.bind(includedLayout);

      id = R.id.linearLayout;
      LinearLayout layout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView summaryText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // rootView is cast only here, so a root that is not a ConstraintLayout fails after every
      // child lookup has passed.
      return new PurchaseActivityBinding((ConstraintLayout) rootView, purchaseLevel1Button,
          purchaseLevel2Button, purchaseLevel3Button, retrievePurchaseButton, binding_includedLayout,
          layout, summaryText);
    }
    // Worked case: if bnPurchase_level_3 is absent, the first two lookups pass, id still holds
    // R.id.bnPurchase_level_3, and that id's full resource name is added to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
