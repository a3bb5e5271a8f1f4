package com.weltavel.aihuanji.commonres.utils.anim;

import android.app.Activity;

import com.weltavel.aihuanji.commonres.R;

public class ActivityAnimUtils {

    /** Forward: the new screen slides in from the right. */
    public static void in(Activity activity) {
        activity.overridePendingTransition(R.anim.public_slide_in_right, R.anim.public_slide_out_left);
    }

    /** Back: the previous screen slides in from the left. */
    public static void exit(Activity activity) {
        activity.overridePendingTransition(R.anim.public_slide_in_left, R.anim.public_slide_out_right);
    }
}
