/*
 * Closes the carousel and consumes the event when the back key reaches the focused root; all other
 * keys are left unhandled.
 */
package com.lorvidor.carousel;

import android.view.KeyEvent;
import android.view.View;

final class KeyBackListener implements View.OnKeyListener {
    final AdCarousel carousel;

    KeyBackListener(AdCarousel cs)
    {
        this.carousel = cs;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;

        this.carousel.close();
        return true;
    }
}
