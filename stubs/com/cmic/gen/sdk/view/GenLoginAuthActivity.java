// Stand-in for the operator one-tap login SDK's authorisation screen (com.cmic.gen.sdk), a sign-in
// service that the registry does not serve: a plain Activity, so that the app's checks against it run.
package com.cmic.gen.sdk.view;

import android.app.Activity;

public class GenLoginAuthActivity extends Activity {
}
