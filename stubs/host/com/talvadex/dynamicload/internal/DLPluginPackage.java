// Stand-in for the host SDK's plug-in loader: a loaded plug-in's resources.
package com.talvadex.dynamicload.internal;

import android.content.res.Resources;

public class DLPluginPackage {
    public final Resources resources;

    public DLPluginPackage(Resources resources) {
        this.resources = resources;
    }
}
