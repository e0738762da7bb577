package com.calvenex.isommelier;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code (named in robolectric.properties): Robolectric's
 * ShadowTabHost keeps the tabs in a list and never puts their indicators into the TabWidget, so
 * MainTabActivity's tab bar could not be seen or tapped.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
