/*
 * Forwards long presses on a list row to the ItemAdapter owner's callbacks, along with the
 * position captured at construction; ids 0 and 1 behave alike.
 */
package unnamed;

import android.view.View;

import app.detail.adapter.ItemAdapter;

public final class ItemLongClickListener implements View.OnLongClickListener {
    // Selects which listener variant this instance acts as
    public final int id;
    public final int position;
    public final Object owner;


    @Override
    public final boolean onLongClick(View view) {

        switch(id){
            case 0:((ItemAdapter) owner).callbacks.onItemLongClick(position);
                // Returning true marks the long press as consumed, so Android does not also
                // deliver a normal click.
                return true;

            case 1:((ItemAdapter) owner).callbacks.onItemLongClick(position);
                return true;
            default:
                throw null;
        }

    }

    public ItemLongClickListener(int id, int position, Object owner) {
        this.id = id;
        this.position = position;
        this.owner = owner;
    }
}
