// Stand-in for RxPermissions 0.10.x (not served on Maven Central): the project only creates it for an activity.
package com.tbruyelle.rxpermissions2;

import android.support.v4.app.FragmentActivity;

public class RxPermissions {
    /**
     * The empty body ignores the activity, while the library runs its permission requests through
     * a fragment added to that activity.
     */
    public RxPermissions(FragmentActivity activity) {
    }
}
