/*
 * An empty screen that gets all of its behaviour from BaseSwipeBackActivity.
 */
package com.solrerel.voice.module.speaker.user;

import com.solrerel.voice.base.BaseSwipeBackActivity;

public class EditGenderActivity extends BaseSwipeBackActivity {
}
