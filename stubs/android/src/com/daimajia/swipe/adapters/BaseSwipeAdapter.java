// Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe:library), which no registry serves.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A list adapter whose rows hold a {@link SwipeLayout}: subclasses make a row (generateView) and
 * fill it (fillValues); the adapter keeps track of the rows' swipe layouts.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    protected ItemManager mItemManger = new ItemManager();

    /** The id of the row's SwipeLayout. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        mItemManger.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? generateView(position, parent) : convertView;
        mItemManger.bind(view.findViewById(getSwipeLayoutResourceId(position)));
        fillValues(position, view);
        return view;
    }

    /** The rows' swipe layouts; in Single mode opening one closes the others. */
    public static class ItemManager {
        private final Set<SwipeLayout> layouts = new LinkedHashSet<>();
        private Attributes.Mode mode = Attributes.Mode.Single;

        void bind(View view) {
            if (!(view instanceof SwipeLayout)) return;
            SwipeLayout layout = (SwipeLayout) view;
            if (!layouts.add(layout)) {
                layout.close(); // a reused row starts closed
                return;
            }
            layout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout opening) {
                    if (mode == Attributes.Mode.Single) {
                        for (SwipeLayout other : layouts) if (other != opening) other.close();
                    }
                }

                @Override public void onOpen(SwipeLayout l) { }
                @Override public void onStartClose(SwipeLayout l) { }
                @Override public void onClose(SwipeLayout l) { }
                @Override public void onUpdate(SwipeLayout l, int leftOffset, int topOffset) { }
                @Override public void onHandRelease(SwipeLayout l, float xvel, float yvel) { }
            });
        }

        public void closeAllItems() {
            for (SwipeLayout layout : layouts) layout.close();
        }
    }
}
