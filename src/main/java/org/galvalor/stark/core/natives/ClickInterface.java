/*
 * Callback that receives the view a click landed on.
 */
package org.galvalor.stark.core.natives;

import android.view.View;

public interface ClickInterface {
    public void handleClick(View view);
}
