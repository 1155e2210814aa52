// Stand-in for the host SDK's plug-in loader: here the plug-in runs on the class path, so its
// activity is an ordinary FragmentActivity and "that" is the activity itself.
package com.talvadex.dynamicload;

import android.support.v4.app.FragmentActivity;

public class DLBasePluginFragmentActivity extends FragmentActivity {
    protected FragmentActivity that = this;
}
