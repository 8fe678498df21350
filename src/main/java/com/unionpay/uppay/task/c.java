/*
 * Click listener that ignores the clicked view and passes its stored a and r to a.access$900, the
 * same call b makes.
 */
package com.unionpay.uppay.task;

import android.view.View;

final class c implements View.OnClickListener
{
    final a owner;
    final r item;
    
    c(final a owner, final r item) {
        super();
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onClick(final View view) {
        a.access$900(this.owner, this.item);
    }
}
