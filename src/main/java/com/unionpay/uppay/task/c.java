package com.unionpay.uppay.task;

import android.view.View;

final class c implements View.OnClickListener
{
    final a b;
    final r a_2;
    
    c(final a owner, final r item) {
        super();
        this.b = owner;
        this.a_2 = item;
    }
    
    @Override
    public final void onClick(final View view) {
        a.access$900(this.b, this.a_2);
    }
}
