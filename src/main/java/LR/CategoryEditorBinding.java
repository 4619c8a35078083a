/*
 * Inflates the category_editor layout and keeps a typed, final reference to each of its named
 * child views, so callers reach widgets without repeated lookups. inflate turns the layout
 * resource into a view tree and passes its root to bind. bind looks up each required child by ID
 * and stops at the first ID that yields no view, throwing a NullPointerException that names that
 * resource; only when all lookups succeed does it call the constructor. An instance holds nothing
 * but these references and getRoot returns the top-level LinearLayout that contains them all.
 */
package LR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrolix.LifeReminders.R;

/**
 * Final, and all its fields are final, so once bind builds an instance it never changes which
 * views it points to. The views themselves are the live objects in the layout tree, so changes
 * made through these fields show on screen.
 */
public final class CategoryEditorBinding {
  /**
   * Every field can be non-null because bind constructs an instance only after each lookup has
   * returned a view. A layout that lacks any one of these IDs cannot produce a binding at all.
   */
  @NonNull
  public final ConstraintLayout activityMainDone;

  @NonNull
  public final LinearLayout adMob;

  @NonNull
  public final LinearLayout borderbnColorBackground;

  /**
   * Filled from the resource ID BorderbnColorForeround in bind. The field name and the ID spelling
   * are kept in step there, so renaming the field alone leaves the lookup and the ID unchanged.
   */
  @NonNull
  public final LinearLayout borderbnColorForeround;

  @NonNull
  public final Button bnColorBackground;

  @NonNull
  public final Button bnColorForeground;

  @NonNull
  public final Button btnSelectSound;

  @NonNull
  public final CheckBox chkDontSaveInHistory;

  @NonNull
  public final CheckBox chkNotifyInsistent;

  @NonNull
  public final CheckBox chkNotifyLed;

  @NonNull
  public final CheckBox chkNotifyPopup;

  @NonNull
  public final CheckBox chkNotifyRead;

  @NonNull
  public final CheckBox chkNotifySound;

  @NonNull
  public final CheckBox chkNotifySoundAlways;

  @NonNull
  public final CheckBox chkNotifyVibrate;

  /**
   * Container for the icCustom image views declared below. bind finds each icon from the root
   * view, not from this grid, so an icon moved elsewhere in the layout still binds as long as its
   * ID is kept.
   */
  @NonNull
  public final GridLayout gridIcons;

  @NonNull
  public final ImageView icCustomBed;

  @NonNull
  public final ImageView icCustomBike;

  @NonNull
  public final ImageView icCustomBusiness;

  @NonNull
  public final ImageView icCustomCafe;

  @NonNull
  public final ImageView icCustomCake;

  @NonNull
  public final ImageView icCustomCall;

  @NonNull
  public final ImageView icCustomCar;

  @NonNull
  public final ImageView icCustomCart;

  @NonNull
  public final ImageView icCustomDrink;

  /**
   * Filled from R.id.ic_custom_florer. As with every icon field, the name follows that ID exactly.
   */
  @NonNull
  public final ImageView icCustomFlorer;

  @NonNull
  public final ImageView icCustomGift;

  @NonNull
  public final ImageView icCustomHeart;

  @NonNull
  public final ImageView icCustomHome;

  @NonNull
  public final ImageView icCustomHospital;

  @NonNull
  public final ImageView icCustomLaundry;

  @NonNull
  public final ImageView icCustomMail;

  @NonNull
  public final ImageView icCustomMedication;

  @NonNull
  public final ImageView icCustomMoney;

  @NonNull
  public final ImageView icCustomMotorcycle;

  @NonNull
  public final ImageView icCustomPets;

  @NonNull
  public final ImageView icCustomPlane;

  @NonNull
  public final ImageView icCustomSchool;

  @NonNull
  public final ImageView icCustomStar;

  @NonNull
  public final ImageView icCustomTask;

  @NonNull
  public final ImageView imageViewBackground;

  @NonNull
  public final ImageView imageViewForeground;

  @NonNull
  public final LinearLayout linearLayoutFocus;

  @NonNull
  public final LinearLayout panelSelectOptions;

  @NonNull
  public final ScrollView scrollViewIcon;

  @NonNull
  public final ScrollView scrollViewOptions;

  @NonNull
  public final ScrollView scrollViewSyncDetails;

  /**
   * Paired with tabcontent and tabs, which bind looks up under the platform IDs
   * android.R.id.tabcontent and android.R.id.tabs. TabHost.setup expects its children to carry
   * exactly those IDs.
   */
  @NonNull
  public final TabHost tabHost;

  @NonNull
  public final LinearLayout tabIcon;

  @NonNull
  public final LinearLayout tabOptions;

  @NonNull
  public final LinearLayout tabSyncDetails;

  /**
   * Its ID comes from android.R.id rather than from the app's R class, so the layout must give
   * this frame the platform ID for the lookup in bind to succeed.
   */
  @NonNull
  public final FrameLayout tabcontent;

  /**
   * Like tabcontent, found by the platform ID android.R.id.tabs. A missing view here is reported
   * with an android:id/ prefix, not the app's package.
   */
  @NonNull
  public final TabWidget tabs;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText txtCatLabel;

  /**
   * Parameter order differs from field declaration order. Here rootView comes first, then the
   * border layouts and scroll views, then the rest. Many adjacent parameters share a type, such as
   * the run of ImageView icons, so bind must pass arguments in this exact order. Swapping two of
   * them would still compile but leave fields pointing at the wrong views.
   */
  public CategoryEditorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout borderbnColorBackground, @NonNull LinearLayout borderbnColorForeround,
      @NonNull ScrollView scrollViewIcon, @NonNull ScrollView scrollViewOptions,
      @NonNull ScrollView scrollViewSyncDetails, @NonNull ConstraintLayout activityMainDone,
      @NonNull LinearLayout adMob,
      @NonNull Button bnColorBackground, @NonNull Button bnColorForeground,
      @NonNull Button btnSelectSound, @NonNull CheckBox chkDontSaveInHistory,
      @NonNull CheckBox chkNotifyInsistent, @NonNull CheckBox chkNotifyLed,
      @NonNull CheckBox chkNotifyPopup, @NonNull CheckBox chkNotifyRead,
      @NonNull CheckBox chkNotifySound, @NonNull CheckBox chkNotifySoundAlways,
      @NonNull CheckBox chkNotifyVibrate, @NonNull GridLayout gridIcons,
      @NonNull ImageView icCustomBed, @NonNull ImageView icCustomBike,
      @NonNull ImageView icCustomBusiness, @NonNull ImageView icCustomCafe,
      @NonNull ImageView icCustomCake, @NonNull ImageView icCustomCall,
      @NonNull ImageView icCustomCar, @NonNull ImageView icCustomCart,
      @NonNull ImageView icCustomDrink, @NonNull ImageView icCustomFlorer,
      @NonNull ImageView icCustomGift, @NonNull ImageView icCustomHeart,
      @NonNull ImageView icCustomHome, @NonNull ImageView icCustomHospital,
      @NonNull ImageView icCustomLaundry, @NonNull ImageView icCustomMail,
      @NonNull ImageView icCustomMedication, @NonNull ImageView icCustomMoney,
      @NonNull ImageView icCustomMotorcycle, @NonNull ImageView icCustomPets,
      @NonNull ImageView icCustomPlane, @NonNull ImageView icCustomSchool,
      @NonNull ImageView icCustomStar, @NonNull ImageView icCustomTask,
      @NonNull ImageView imageViewBackground, @NonNull ImageView imageViewForeground,
      @NonNull LinearLayout linearLayoutFocus, @NonNull LinearLayout panelSelectOptions,
      @NonNull TabHost tabHost, @NonNull LinearLayout tabIcon, @NonNull LinearLayout tabOptions,
      @NonNull LinearLayout tabSyncDetails, @NonNull FrameLayout tabcontent, @NonNull TabWidget tabs,
      @NonNull TextView textView7, @NonNull TextView textView8, @NonNull Toolbar toolbar,
      @NonNull EditText txtCatLabel) {
    // root is assigned first even though its field is declared further down. Java does not tie
    // final field assignment to declaration order, only to each being assigned once before the
    // constructor ends.
    this.root = rootView;
    // The assignments follow the parameter list one to one. Each final field must be set exactly
    // once here, so dropping or duplicating a line fails compilation instead of leaving a field
    // unset.
    this.borderbnColorBackground = borderbnColorBackground;
    this.borderbnColorForeround = borderbnColorForeround;
    this.scrollViewIcon = scrollViewIcon;
    this.scrollViewOptions = scrollViewOptions;
    this.scrollViewSyncDetails = scrollViewSyncDetails;
    this.activityMainDone = activityMainDone;
    this.adMob = adMob;
    this.bnColorBackground = bnColorBackground;
    this.bnColorForeground = bnColorForeground;
    this.btnSelectSound = btnSelectSound;
    this.chkDontSaveInHistory = chkDontSaveInHistory;
    this.chkNotifyInsistent = chkNotifyInsistent;
    this.chkNotifyLed = chkNotifyLed;
    this.chkNotifyPopup = chkNotifyPopup;
    this.chkNotifyRead = chkNotifyRead;
    this.chkNotifySound = chkNotifySound;
    this.chkNotifySoundAlways = chkNotifySoundAlways;
    this.chkNotifyVibrate = chkNotifyVibrate;
    this.gridIcons = gridIcons;
    this.icCustomBed = icCustomBed;
    this.icCustomBike = icCustomBike;
    this.icCustomBusiness = icCustomBusiness;
    this.icCustomCafe = icCustomCafe;
    this.icCustomCake = icCustomCake;
    this.icCustomCall = icCustomCall;
    this.icCustomCar = icCustomCar;
    this.icCustomCart = icCustomCart;
    this.icCustomDrink = icCustomDrink;
    this.icCustomFlorer = icCustomFlorer;
    this.icCustomGift = icCustomGift;
    this.icCustomHeart = icCustomHeart;
    this.icCustomHome = icCustomHome;
    this.icCustomHospital = icCustomHospital;
    this.icCustomLaundry = icCustomLaundry;
    this.icCustomMail = icCustomMail;
    this.icCustomMedication = icCustomMedication;
    this.icCustomMoney = icCustomMoney;
    this.icCustomMotorcycle = icCustomMotorcycle;
    this.icCustomPets = icCustomPets;
    this.icCustomPlane = icCustomPlane;
    this.icCustomSchool = icCustomSchool;
    this.icCustomStar = icCustomStar;
    this.icCustomTask = icCustomTask;
    this.imageViewBackground = imageViewBackground;
    this.imageViewForeground = imageViewForeground;
    this.linearLayoutFocus = linearLayoutFocus;
    this.panelSelectOptions = panelSelectOptions;
    this.tabHost = tabHost;
    this.tabIcon = tabIcon;
    this.tabOptions = tabOptions;
    this.tabSyncDetails = tabSyncDetails;
    this.tabcontent = tabcontent;
    this.tabs = tabs;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.toolbar = toolbar;
    this.txtCatLabel = txtCatLabel;
  }

  /**
   * Returns the same view object bind received, already cast to LinearLayout. It is the view a
   * caller places into a window or parent, and all other fields are its descendants.
   */
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Public as well as final, so callers can read it directly or through getRoot. Both give the
   * same object.
   */
  @NonNull
  public final LinearLayout root;

  /**
   * Inflates with no parent and no attachment. Because LayoutInflater gets a null root, it does
   * not build layout params from the XML root's layout_ attributes. The caller must supply layout
   * params when later adding the view somewhere.
   */
  @NonNull
  public static CategoryEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, so the branch that calls parent.addView
    // is never taken on this path.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, since parent.addView is
   * called on it. When false, parent may be null and serves only as the source of layout params.
   */
  @NonNull
  public static CategoryEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment. With true, LayoutInflater.inflate returns the parent
    // instead of the inflated root, and bind needs the inflated root to search and cast. The
    // parent still lets the inflater build matching layout params for the root.
    View root = inflater.inflate(R.layout.category_editor, parent, false);
    // Attaching by hand after inflation gives the same placement as inflating with attachment,
    // while keeping the returned value the new root.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView. If a required view is missing, the exception is thrown
    // while the inflated tree is already in parent.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a LinearLayout, because the constructor call casts it. That
   * cast happens only after every lookup has succeeded, so a missing child is reported before a
   * wrong root type.
   */
  @NonNull
  public static CategoryEditorBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one aborts with its resource name.
    int id;
    // Labeled block used as a single exit for failure. Each break jumps past the return to the
    // error code at the end of bind, with id still holding the ID whose lookup came back null. For
    // example, if the adMob lookup fails, the six lookups before it have passed, id equals
    // R.id.adMob, and the thrown message names that resource.
    missingId: {
      id = R.id.BorderbnColorBackground;
      // The cast is applied to the lookup result before the null check. A null result casts
      // without error and is then caught by the check. A view found under this ID but of another
      // class throws ClassCastException instead of the missing-view error.
      LinearLayout borderbnColorBackground = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (borderbnColorBackground == null) {
        break missingId;
      }

      // id is overwritten before each lookup, so at any break it names only the lookup that
      // failed, never an earlier one that succeeded.
      id = R.id.BorderbnColorForeround;
      LinearLayout borderbnColorForeround = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (borderbnColorForeround == null) {
        break missingId;
      }

      id = R.id.ScrollViewIcon;
      ScrollView scrollViewIcon = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollViewIcon == null) {
        break missingId;
      }

      id = R.id.ScrollViewOptions;
      ScrollView scrollViewOptions = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollViewOptions == null) {
        break missingId;
      }

      id = R.id.ScrollViewSyncDetails;
      ScrollView scrollViewSyncDetails = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollViewSyncDetails == null) {
        break missingId;
      }

      // Typed as ConstraintLayout, so the element carrying activity_main_done in the layout must
      // be that class or a subclass for the cast to hold.
      id = R.id.activity_main_done;
      ConstraintLayout activityMainDone = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (activityMainDone == null) {
        break missingId;
      }

      id = R.id.adMob;
      LinearLayout adMob = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (adMob == null) {
        break missingId;
      }

      id = R.id.bnColorBackground;
      Button bnColorBackground = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bnColorBackground == null) {
        break missingId;
      }

      id = R.id.bnColorForeground;
      Button bnColorForeground = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bnColorForeground == null) {
        break missingId;
      }

      id = R.id.btnSelectSound;
      Button btnSelectSound = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSelectSound == null) {
        break missingId;
      }

      id = R.id.chkDontSaveInHistory;
      CheckBox chkDontSaveInHistory = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (chkDontSaveInHistory == null) {
        break missingId;
      }

      id = R.id.chkNotifyInsistent;
      CheckBox chkNotifyInsistent = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (chkNotifyInsistent == null) {
        break missingId;
      }

      id = R.id.chkNotifyLed;
      CheckBox chkNotifyLed = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (chkNotifyLed == null) {
        break missingId;
      }

      id = R.id.chkNotifyPopup;
      CheckBox chkNotifyPopup = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (chkNotifyPopup == null) {
        break missingId;
      }

      id = R.id.chkNotifyRead;
      CheckBox chkNotifyRead = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (chkNotifyRead == null) {
        break missingId;
      }

      id = R.id.chkNotifySound;
      CheckBox chkNotifySound = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (chkNotifySound == null) {
        break missingId;
      }

      id = R.id.chkNotifySoundAlways;
      CheckBox chkNotifySoundAlways = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (chkNotifySoundAlways == null) {
        break missingId;
      }

      id = R.id.chkNotifyVibrate;
      CheckBox chkNotifyVibrate = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (chkNotifyVibrate == null) {
        break missingId;
      }

      id = R.id.gridIcons;
      GridLayout gridIcons = (GridLayout) ViewBindings.findChildViewById(rootView, id);
      if (gridIcons == null) {
        break missingId;
      }

      // The icon lookups run in a fixed order, and only the first missing ID in that order is
      // reported. When several IDs are absent, fixing one can reveal the next on the following
      // run.
      id = R.id.ic_custom_bed;
      ImageView icCustomBed = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomBed == null) {
        break missingId;
      }

      id = R.id.ic_custom_bike;
      ImageView icCustomBike = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomBike == null) {
        break missingId;
      }

      id = R.id.ic_custom_business;
      ImageView icCustomBusiness = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomBusiness == null) {
        break missingId;
      }

      id = R.id.ic_custom_cafe;
      ImageView icCustomCafe = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomCafe == null) {
        break missingId;
      }

      id = R.id.ic_custom_cake;
      ImageView icCustomCake = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomCake == null) {
        break missingId;
      }

      id = R.id.ic_custom_call;
      ImageView icCustomCall = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomCall == null) {
        break missingId;
      }

      id = R.id.ic_custom_car;
      ImageView icCustomCar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomCar == null) {
        break missingId;
      }

      id = R.id.ic_custom_cart;
      ImageView icCustomCart = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomCart == null) {
        break missingId;
      }

      id = R.id.ic_custom_drink;
      ImageView icCustomDrink = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomDrink == null) {
        break missingId;
      }

      id = R.id.ic_custom_florer;
      ImageView icCustomFlorer = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomFlorer == null) {
        break missingId;
      }

      id = R.id.ic_custom_gift;
      ImageView icCustomGift = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomGift == null) {
        break missingId;
      }

      id = R.id.ic_custom_heart;
      ImageView icCustomHeart = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomHeart == null) {
        break missingId;
      }

      id = R.id.ic_custom_home;
      ImageView icCustomHome = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomHome == null) {
        break missingId;
      }

      id = R.id.ic_custom_hospital;
      ImageView icCustomHospital = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomHospital == null) {
        break missingId;
      }

      id = R.id.ic_custom_laundry;
      ImageView icCustomLaundry = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomLaundry == null) {
        break missingId;
      }

      id = R.id.ic_custom_mail;
      ImageView icCustomMail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomMail == null) {
        break missingId;
      }

      id = R.id.ic_custom_medication;
      ImageView icCustomMedication = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomMedication == null) {
        break missingId;
      }

      id = R.id.ic_custom_money;
      ImageView icCustomMoney = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomMoney == null) {
        break missingId;
      }

      id = R.id.ic_custom_motorcycle;
      ImageView icCustomMotorcycle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomMotorcycle == null) {
        break missingId;
      }

      id = R.id.ic_custom_pets;
      ImageView icCustomPets = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomPets == null) {
        break missingId;
      }

      id = R.id.ic_custom_plane;
      ImageView icCustomPlane = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomPlane == null) {
        break missingId;
      }

      id = R.id.ic_custom_school;
      ImageView icCustomSchool = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomSchool == null) {
        break missingId;
      }

      id = R.id.ic_custom_star;
      ImageView icCustomStar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomStar == null) {
        break missingId;
      }

      id = R.id.ic_custom_task;
      ImageView icCustomTask = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icCustomTask == null) {
        break missingId;
      }

      id = R.id.imageViewBackground;
      ImageView imageViewBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewBackground == null) {
        break missingId;
      }

      id = R.id.imageViewForeground;
      ImageView imageViewForeground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewForeground == null) {
        break missingId;
      }

      id = R.id.linearLayout_focus;
      LinearLayout linearLayoutFocus = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFocus == null) {
        break missingId;
      }

      id = R.id.panelSelectOptions;
      LinearLayout panelSelectOptions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (panelSelectOptions == null) {
        break missingId;
      }

      // Found from rootView like every other view. The tab layouts and the two platform-ID views
      // below are also searched from the root, not from inside tabHost.
      id = R.id.tabHost;
      TabHost tabHost = (TabHost) ViewBindings.findChildViewById(rootView, id);
      if (tabHost == null) {
        break missingId;
      }

      id = R.id.tabIcon;
      LinearLayout tabIcon = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabIcon == null) {
        break missingId;
      }

      id = R.id.tabOptions;
      LinearLayout tabOptions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabOptions == null) {
        break missingId;
      }

      id = R.id.tabSyncDetails;
      LinearLayout tabSyncDetails = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabSyncDetails == null) {
        break missingId;
      }

      // Uses the platform R class, so the ID value is the framework's, shared by every app, rather
      // than one generated for this app.
      id = android.R.id.tabcontent;
      FrameLayout tabcontent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabcontent == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      TabWidget tabs = (TabWidget) ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Last lookup. Passing its check means every field of the binding has a view, and control
      // falls through to the constructor call.
      id = R.id.txtCatLabel;
      EditText txtCatLabel = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (txtCatLabel == null) {
        break missingId;
      }

      // The only place an instance is created. Arguments must follow the constructor's parameter
      // order, which differs from the lookup order above only in that rootView comes first.
      return new CategoryEditorBinding((LinearLayout) rootView, borderbnColorBackground,
          borderbnColorForeround, scrollViewIcon, scrollViewOptions, scrollViewSyncDetails,
          activityMainDone, adMob, bnColorBackground, bnColorForeground,
          btnSelectSound, chkDontSaveInHistory, chkNotifyInsistent, chkNotifyLed, chkNotifyPopup,
          chkNotifyRead, chkNotifySound, chkNotifySoundAlways, chkNotifyVibrate, gridIcons,
          icCustomBed, icCustomBike, icCustomBusiness, icCustomCafe, icCustomCake, icCustomCall,
          icCustomCar, icCustomCart, icCustomDrink, icCustomFlorer, icCustomGift, icCustomHeart,
          icCustomHome, icCustomHospital, icCustomLaundry, icCustomMail, icCustomMedication,
          icCustomMoney, icCustomMotorcycle, icCustomPets, icCustomPlane, icCustomSchool,
          icCustomStar, icCustomTask, imageViewBackground, imageViewForeground, linearLayoutFocus,
          panelSelectOptions, tabHost, tabIcon, tabOptions, tabSyncDetails, tabcontent, tabs,
          textView7, textView8, toolbar, txtCatLabel);
    }
    // Reached only through a break, so id is always an ID that was just looked up. getResourceName
    // returns the package:type/entry form, such as package:id/adMob for an app ID or
    // android:id/tabs for a platform one.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so inflate and bind declare no throws clause. The failure
    // reaches their callers directly, carrying the full resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
