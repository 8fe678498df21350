package com.unionpay.uppay.task;

import android.view.View;

final class d implements View.OnClickListener
{
    final a b;
    final r a_2;
    
    d(final a owner, final r item) {
        super();
        this.b = owner;
        this.a_2 = item;
    }
    
    @Override
    public final void onClick(final View view) {
        a.access$1000(this.b, this.a_2);
    }
}
