package com.evritor.workform;

/**
 * Base of the secondary screens, which close back to the screen that opened them.
 */
public class SwipeBackActivity extends BaseActivity {
}
