// Stand-in for the AlertView library (com.bigkoo.alertview): the callback that receives the
// index of the button pressed (-1 for cancel, then the destructive buttons, then the others).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
