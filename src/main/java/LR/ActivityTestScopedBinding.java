/*
 * Binds the views of one inflated layout to typed final fields. The inflate overloads inflate the
 * layout without attaching it, add it to the parent only when asked, then pass the root to bind.
 * bind looks up each required child by id in a fixed order and throws on the first one it cannot
 * find. The root view is not looked up but cast, and the same object is stored in both rootView
 * and coordinatorLayout.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welrolix.LifeReminders.R;

/** View binding for the {@code activity_test_scoped} layout. */
public final class ActivityTestScopedBinding {
  public final CoordinatorLayout rootView;

  public final Button bnFour;

  public final Button bnOne;

  public final Button bnThree;

  public final Button bnTwo;

  public final CoordinatorLayout coordinatorLayout;

  public final ConstraintLayout panelTestScoped;

  public final ProgressBar progressBar;

  public final TextView progressLabel;

  public final TextView progressTitle;

  public ActivityTestScopedBinding(CoordinatorLayout rootView, Button bnFour,
      Button bnOne, Button bnThree, Button bnTwo,
      CoordinatorLayout coordinatorLayout, ConstraintLayout panelTestScoped,
      ProgressBar progressBar, TextView progressLabel,
      TextView progressTitle) {
    this.rootView = rootView;
    this.bnFour = bnFour;
    this.bnOne = bnOne;
    this.bnThree = bnThree;
    this.bnTwo = bnTwo;
    this.coordinatorLayout = coordinatorLayout;
    this.panelTestScoped = panelTestScoped;
    this.progressBar = progressBar;
    this.progressLabel = progressLabel;
    this.progressTitle = progressTitle;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityTestScopedBinding inflate(LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from a parent and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  public static ActivityTestScopedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach false and then added by hand, so bind receives the
    // inflated root rather than the parent; with attachToParent true and a null parent, addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_test_scoped, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityTestScopedBinding bind(View rootView) {
    // Declared outside the block so that, after a break, it still holds the id whose lookup
    // returned null, which the exception message below names.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw; only the path where all
    // eight children are found reaches the return.
    missingId: {
      id = R.id.bnFour;
      Button bnFour = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bnFour == null) {
        break missingId;
      }

      id = R.id.bnOne;
      Button bnOne = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bnOne == null) {
        break missingId;
      }

      id = R.id.bnThree;
      Button bnThree = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bnThree == null) {
        break missingId;
      }

      id = R.id.bnTwo;
      Button bnTwo = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bnTwo == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout fails here with ClassCastException rather than with
      // the missing-view message.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.panelTestScoped;
      ConstraintLayout panelTestScoped = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (panelTestScoped == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressLabel;
      TextView progressLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressLabel == null) {
        break missingId;
      }

      id = R.id.progressTitle;
      TextView progressTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressTitle == null) {
        break missingId;
      }

      return new ActivityTestScopedBinding((CoordinatorLayout) rootView, bnFour, bnOne, bnThree,
          bnTwo, coordinatorLayout, panelTestScoped, progressBar, progressLabel, progressTitle);
    }
    // getResourceName turns the numeric id into its full resource name for the exception text, for
    // example when progressLabel is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
