package com.yb.loc.ui;

/**
 * Base of the screens that hold fragments.
 */
public class YBFragmentActivity extends YBActivity {
}
