package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Puts Android's own TabHost and TabSpec back in place of Robolectric's ShadowTabHost and
 * ShadowTabSpec, which keep the tabs out of the TabWidget, so that the tab bar shows and
 * takes taps as on a phone.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
