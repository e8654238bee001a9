/*
 * Connects SettingActivity's fields to its layout. Each view is found by id under the source view,
 * cast to the field's type and assigned to the target. The seven clickable rows also get a
 * debounced click listener that calls the matching onClick method. This class keeps its own
 * references to those seven views only so unbind can remove their listeners. unbind clears
 * everything and may run only once.
 */
package com.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null to mark the bindings as cleared.
   */
  private SettingActivity target;

  /**
   * Kept only so unbind can detach the listeners set on these views.
   */
  private View layoutStartUpgradeView;
  private View layoutTutorialView;
  private View layoutProductInformationView;
  private View layoutCopyrightView;
  private View layoutRcUpgradeView;
  private View layoutRcLoginView;
  private View layoutRcMembershipView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the source, so the activity's layout must already be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the id is absent, and the quoted
    // description names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.layout_start_upgrade, "field 'layoutStartUpgrade' and method 'onClickStartUpgrade'");
    // castView throws if the view found is not a RelativeLayout.
    target.layoutStartUpgrade = Utils.castView(view, R.id.layout_start_upgrade, "field 'layoutStartUpgrade'", RelativeLayout.class);
    layoutStartUpgradeView = view;
    // Butterknife's debouncing listener drops a tap that arrives while an earlier tap on any such
    // listener is still being handled, which guards against opening a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartUpgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_tutorial, "field 'layoutTutorial' and method 'onClickShowTutorial'");
    target.layoutTutorial = Utils.castView(view, R.id.layout_tutorial, "field 'layoutTutorial'", RelativeLayout.class);
    layoutTutorialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowTutorial();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_product_information, "field 'layoutProductInformation' and method 'onClickProductInformation'");
    target.layoutProductInformation = Utils.castView(view, R.id.layout_product_information, "field 'layoutProductInformation'", RelativeLayout.class);
    layoutProductInformationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProductInformation();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_copyright, "field 'layoutCopyright' and method 'onClickCopyright'");
    target.layoutCopyright = Utils.castView(view, R.id.layout_copyright, "field 'layoutCopyright'", RelativeLayout.class);
    layoutCopyrightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopyright();
      }
    });
    // The switch and the two text views get no click binding; the switch's listener is attached in
    // SettingActivity.initEvent.
    target.switchButton = Utils.findRequiredViewAsType(source, R.id.switchButton, "field 'switchButton'", Switch.class);
    target.tvSettingUpgrade = Utils.findRequiredViewAsType(source, R.id.tv_setting_upgrade, "field 'tvSettingUpgrade'", TextView.class);
    target.tvAppNameContent = Utils.findRequiredViewAsType(source, R.id.tv_appname_content, "field 'tvAppNameContent'", TextView.class);
    target.layoutSettingRc = Utils.findRequiredViewAsType(source, R.id.layout_setting_rc, "field 'layoutSettingRc'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_rc_upgrade, "field 'layoutRcUpgrade' and method 'onClickRcUpgrade'");
    target.layoutRcUpgrade = Utils.castView(view, R.id.layout_rc_upgrade, "field 'layoutRcUpgrade'", RelativeLayout.class);
    layoutRcUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRcUpgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_rc_login, "field 'layoutRcLogin' and method 'onClickRcLogin'");
    target.layoutRcLogin = Utils.castView(view, R.id.layout_rc_login, "field 'layoutRcLogin'", RelativeLayout.class);
    layoutRcLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRcLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_rc_membership, "field 'layoutRcMembership' and method 'onClickRcMembership'");
    target.layoutRcMembership = Utils.castView(view, R.id.layout_rc_membership, "field 'layoutRcMembership'", RelativeLayout.class);
    layoutRcMembershipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRcMembership();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second call to unbind fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's view fields so the activity no longer holds references to the views.
    target.layoutStartUpgrade = null;
    target.layoutTutorial = null;
    target.layoutProductInformation = null;
    target.layoutCopyright = null;
    target.switchButton = null;
    target.tvSettingUpgrade = null;
    target.tvAppNameContent = null;
    target.layoutSettingRc = null;
    target.layoutRcUpgrade = null;
    target.layoutRcLogin = null;
    target.layoutRcMembership = null;

    // Removing the listeners breaks the reference from each view back to the target through the
    // anonymous listener.
    layoutStartUpgradeView.setOnClickListener(null);
    layoutStartUpgradeView = null;
    layoutTutorialView.setOnClickListener(null);
    layoutTutorialView = null;
    layoutProductInformationView.setOnClickListener(null);
    layoutProductInformationView = null;
    layoutCopyrightView.setOnClickListener(null);
    layoutCopyrightView = null;
    layoutRcUpgradeView.setOnClickListener(null);
    layoutRcUpgradeView = null;
    layoutRcLoginView.setOnClickListener(null);
    layoutRcLoginView = null;
    layoutRcMembershipView.setOnClickListener(null);
    layoutRcMembershipView = null;
  }
}
