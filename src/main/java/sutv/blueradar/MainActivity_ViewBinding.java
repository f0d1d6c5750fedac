/*
 * Connects MainActivity's view fields to the views in its layout, and disconnects them again. A
 * constructor looks up each view by its resource ID under a root view, casts it to the field's
 * type and writes it straight into the activity's fields, so this class has to sit in the same
 * package. unbind later nulls every field the constructor set, so the activity stops holding those
 * views. Construction needs the activity's content view to be in place, because the lookups run at
 * once, and unbind may run only once per binding.
 */
package sutv.blueradar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.guo.duoduo.library.RadarScanView;
import com.guo.duoduo.randomtextview.RandomTextView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind. unbind sets it to null and relies on that
   * null to reject a second call.
   */
  private MainActivity target;

  /**
   * Uses the window's decor view as the search root, so a view anywhere in the activity's window
   * can be found. The window's content must already be set when this runs.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup below throws an exception carrying the quoted field description when the ID is
   * absent under source or the view has another type. A layout change that drops or retypes one of
   * these views therefore fails here, not later as a null field.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The assignments are independent of each other, so their order does not matter. Adding a view
    // means one line here and a matching null in unbind.
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mMainLayout'", RelativeLayout.class);
    target.mNoDevicesViewHolder = Utils.findRequiredViewAsType(source, R.id.noDevicesViewHolder, "field 'mNoDevicesViewHolder'", RelativeLayout.class);
    target.mRadarView = Utils.findRequiredViewAsType(source, R.id.radarView, "field 'mRadarView'", NestedScrollView.class);
    target.mRadarHolder = Utils.findRequiredViewAsType(source, R.id.radarHolder, "field 'mRadarHolder'", RelativeLayout.class);
    target.mRadarScan = Utils.findRequiredViewAsType(source, R.id.radarScan, "field 'mRadarScan'", RadarScanView.class);
    target.mRadarStatus = Utils.findRequiredViewAsType(source, R.id.radarStatus, "field 'mRadarStatus'", LinearLayout.class);
    target.mTextStatus = Utils.findRequiredViewAsType(source, R.id.textStatus, "field 'mTextStatus'", TextView.class);
    target.mSignalProgress = Utils.findRequiredViewAsType(source, R.id.signalProgress, "field 'mSignalProgress'", ProgressBar.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", RelativeLayout.class);
    target.mRefreshImageView = Utils.findRequiredViewAsType(source, R.id.refreshImageView, "field 'mRefreshImageView'", ImageView.class);
    target.mInstruction = Utils.findRequiredViewAsType(source, R.id.instruction, "field 'mInstruction'", TextView.class);
    target.mFoundTitle = Utils.findRequiredViewAsType(source, R.id.foundTitle, "field 'mFoundTitle'", TextView.class);
    target.mNoDevicesTextView = Utils.findRequiredViewAsType(source, R.id.noDevicesTextView, "field 'mNoDevicesTextView'", TextView.class);
    // The seventeen RandomTextView fields cover a center, eight medium positions and eight outer
    // positions, each bound from its own ID.
    target.mRandomTextViewCenter = Utils.findRequiredViewAsType(source, R.id.random_textview_center, "field 'mRandomTextViewCenter'", RandomTextView.class);
    target.mRandomTextViewMediumTop = Utils.findRequiredViewAsType(source, R.id.random_textview_medium_top, "field 'mRandomTextViewMediumTop'", RandomTextView.class);
    target.mRandomTextViewMediumTopLeft = Utils.findRequiredViewAsType(source, R.id.random_textview_medium_top_left, "field 'mRandomTextViewMediumTopLeft'", RandomTextView.class);
    target.mRandomTextViewMediumTopRight = Utils.findRequiredViewAsType(source, R.id.random_textview_medium_top_right, "field 'mRandomTextViewMediumTopRight'", RandomTextView.class);
    target.mRandomTextViewMediumBottom = Utils.findRequiredViewAsType(source, R.id.random_textview_medium_bottom, "field 'mRandomTextViewMediumBottom'", RandomTextView.class);
    target.mRandomTextViewMediumBottomLeft = Utils.findRequiredViewAsType(source, R.id.random_textview_medium_bottom_left, "field 'mRandomTextViewMediumBottomLeft'", RandomTextView.class);
    target.mRandomTextViewMediumBottomRight = Utils.findRequiredViewAsType(source, R.id.random_textview_medium_bottom_right, "field 'mRandomTextViewMediumBottomRight'", RandomTextView.class);
    target.mRandomTextViewMediumLeft = Utils.findRequiredViewAsType(source, R.id.random_textview_medium_left, "field 'mRandomTextViewMediumLeft'", RandomTextView.class);
    target.mRandomTextViewMediumRight = Utils.findRequiredViewAsType(source, R.id.random_textview_medium_right, "field 'mRandomTextViewMediumRight'", RandomTextView.class);
    target.mRandomTextViewTop = Utils.findRequiredViewAsType(source, R.id.random_textview_top, "field 'mRandomTextViewTop'", RandomTextView.class);
    target.mRandomTextViewTopLeft = Utils.findRequiredViewAsType(source, R.id.random_textview_top_left, "field 'mRandomTextViewTopLeft'", RandomTextView.class);
    target.mRandomTextViewTopRight = Utils.findRequiredViewAsType(source, R.id.random_textview_top_right, "field 'mRandomTextViewTopRight'", RandomTextView.class);
    target.mRandomTextViewBottom = Utils.findRequiredViewAsType(source, R.id.random_textview_bottom, "field 'mRandomTextViewBottom'", RandomTextView.class);
    target.mRandomTextViewBottomLeft = Utils.findRequiredViewAsType(source, R.id.random_textview_bottom_left, "field 'mRandomTextViewBottomLeft'", RandomTextView.class);
    target.mRandomTextViewBottomRight = Utils.findRequiredViewAsType(source, R.id.random_textview_bottom_right, "field 'mRandomTextViewBottomRight'", RandomTextView.class);
    target.mRandomTextViewLeft = Utils.findRequiredViewAsType(source, R.id.random_textview_left, "field 'mRandomTextViewLeft'", RandomTextView.class);
    target.mRandomTextViewRight = Utils.findRequiredViewAsType(source, R.id.random_textview_right, "field 'mRandomTextViewRight'", RandomTextView.class);
    // This field has no m prefix, and the description string repeats the field name exactly as it
    // is declared.
    target.noFoundDevices = Utils.findRequiredViewAsType(source, R.id.noFoundDevices, "field 'noFoundDevices'", TextView.class);
    target.mDeviceListRecyclerView = Utils.findRequiredViewAsType(source, R.id.deviceListRecyclerView, "field 'mDeviceListRecyclerView'", RecyclerView.class);
    target.mFoundIt = Utils.findRequiredViewAsType(source, R.id.foundIt, "field 'mFoundIt'", RelativeLayout.class);
    target.mMapHolder = Utils.findRequiredViewAsType(source, R.id.mapHolder, "field 'mMapHolder'", RelativeLayout.class);
    target.mGuideHolder = Utils.findRequiredViewAsType(source, R.id.guideHolder, "field 'mGuideHolder'", LinearLayout.class);
    target.mAdContainerView = Utils.findRequiredViewAsType(source, R.id.adContainerView, "field 'mAdContainerView'", FrameLayout.class);
  }

  /**
   * Must be called at most once. Afterwards every bound field on the activity is null, so code in
   * MainActivity that touches them must not run after this.
   */
  @Override
  public void unbind() {
    // Copies the target to a local before clearing the field, so the check and the nulling below
    // work on one reference.
    MainActivity target = this.target;
    // A null target means unbind already ran, so the second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first marks the binding as spent, even though the view fields are nulled
    // after this line.
    this.target = null;

    // Nulling drops the activity's references to its views. They can then be collected once the
    // rest of the activity lets go of the layout.
    target.mMainLayout = null;
    target.mNoDevicesViewHolder = null;
    target.mRadarView = null;
    target.mRadarHolder = null;
    target.mRadarScan = null;
    target.mRadarStatus = null;
    target.mTextStatus = null;
    target.mSignalProgress = null;
    target.mGridView = null;
    target.mRefreshImageView = null;
    target.mInstruction = null;
    target.mFoundTitle = null;
    target.mNoDevicesTextView = null;
    target.mRandomTextViewCenter = null;
    target.mRandomTextViewMediumTop = null;
    target.mRandomTextViewMediumTopLeft = null;
    target.mRandomTextViewMediumTopRight = null;
    target.mRandomTextViewMediumBottom = null;
    target.mRandomTextViewMediumBottomLeft = null;
    target.mRandomTextViewMediumBottomRight = null;
    target.mRandomTextViewMediumLeft = null;
    target.mRandomTextViewMediumRight = null;
    target.mRandomTextViewTop = null;
    target.mRandomTextViewTopLeft = null;
    target.mRandomTextViewTopRight = null;
    target.mRandomTextViewBottom = null;
    target.mRandomTextViewBottomLeft = null;
    target.mRandomTextViewBottomRight = null;
    target.mRandomTextViewLeft = null;
    target.mRandomTextViewRight = null;
    target.noFoundDevices = null;
    target.mDeviceListRecyclerView = null;
    target.mFoundIt = null;
    target.mMapHolder = null;
    target.mGuideHolder = null;
    target.mAdContainerView = null;
  }
}
