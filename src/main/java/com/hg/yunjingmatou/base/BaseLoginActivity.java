package com.hg.yunjingmatou.base;

/**
 * Base of the sign-in screens (login, register, password recovery, coin login). They use the same
 * back button, toast and keyboard helpers as the other screens.
 */
public class BaseLoginActivity extends BaseActivity {
}
