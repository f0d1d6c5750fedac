/*
 * Binds and releases the nine view fields of SettingsBottomDialogFragment by resource ID. The
 * constructor looks up each view under source and casts it to the field's type, and unbind nulls
 * the same fields. A second unbind throws, because the first one clears the target.
 */
package sutv.blueradar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsBottomDialogFragment_ViewBinding implements Unbinder {
  private SettingsBottomDialogFragment target;

  /**
   * Takes the root view explicitly. Each lookup throws an exception naming the field if its ID is
   * missing under source or the view has another type.
   */
  public SettingsBottomDialogFragment_ViewBinding(SettingsBottomDialogFragment target,
      View source) {
    this.target = target;

    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.closeBtn, "field 'closeBtn'", ImageView.class);
    target.medalImageBtn = Utils.findRequiredViewAsType(source, R.id.medalImageBtn, "field 'medalImageBtn'", ImageView.class);
    target.keep = Utils.findRequiredViewAsType(source, R.id.keep, "field 'keep'", SwitchCompat.class);
    target.vibrate = Utils.findRequiredViewAsType(source, R.id.vibrate, "field 'vibrate'", SwitchCompat.class);
    target.ble = Utils.findRequiredViewAsType(source, R.id.ble, "field 'ble'", SwitchCompat.class);
    target.upgradeHolder = Utils.findRequiredViewAsType(source, R.id.upgradeHolder, "field 'upgradeHolder'", LinearLayout.class);
    target.feedback = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedback'", LinearLayout.class);
    target.help = Utils.findRequiredViewAsType(source, R.id.help, "field 'help'", LinearLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SettingsBottomDialogFragment target = this.target;
    // A null target means unbind already ran, so the call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeBtn = null;
    target.medalImageBtn = null;
    target.keep = null;
    target.vibrate = null;
    target.ble = null;
    target.upgradeHolder = null;
    target.feedback = null;
    target.help = null;
    target.email = null;
  }
}
