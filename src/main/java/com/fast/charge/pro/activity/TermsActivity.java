/*
 * A screen that takes the transparent status bar from ColorBarActivity and adds no behavior of its
 * own.
 */
package com.fast.charge.pro.activity;

import com.fast.charge.pro.base.ColorBarActivity;

public class TermsActivity extends ColorBarActivity {
}
