/*
 * Click listener that ignores the clicked view and passes its stored a and r to a.access$1000 on
 * each click.
 */
package com.unionpay.uppay.task;

import android.view.View;

final class d implements View.OnClickListener
{
    final a owner;
    final r item;
    
    d(final a owner, final r item) {
        super();
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onClick(final View view) {
        a.access$1000(this.owner, this.item);
    }
}
