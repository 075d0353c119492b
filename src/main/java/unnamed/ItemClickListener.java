/*
 * Forwards taps on a list row to the callbacks held by the ItemAdapter passed as owner, along with
 * the row position captured at construction. Ids 0 and 2 report an item click. Ids 1 and 3 report
 * a menu click and also pass the tapped view.
 */
package unnamed;

import android.view.View;

import app.detail.adapter.ItemAdapter;

public final class ItemClickListener implements View.OnClickListener {
    // Selects which listener variant this instance acts as
    public final int id;
    /**
     * The position is final, so if a row is reused, a new listener must be built for the row's new
     * position.
     */
    public final int position;
    public final Object owner;

    @Override
    public final void onClick(View view) {

        switch(id){

            case 0:((ItemAdapter) owner).callbacks.onItemClick(position);
                return;
            case 1:((ItemAdapter) owner).callbacks.onMenuClick(position, view);
                return;
            case 2:((ItemAdapter) owner).callbacks.onItemClick(position);
                return;
            case 3:((ItemAdapter) owner).callbacks.onMenuClick(position, view);
                return;

            default:
                throw null;
        }

    }

    public ItemClickListener(int id, int position, Object owner) {
        this.id = id;
        this.position = position;
        this.owner = owner;
    }
}
