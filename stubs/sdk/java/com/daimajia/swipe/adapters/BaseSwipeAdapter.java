// Stand-in for com.daimajia.swipe.adapters.BaseSwipeAdapter of daimajia's AndroidSwipeLayout, which no registry
// serves: a ListView adapter whose rows hold a SwipeLayout; in Mode.Single opening one row closes the others.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Set<SwipeLayout> layouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());
    private final Map<SwipeLayout, Integer> positions = new WeakHashMap<SwipeLayout, Integer>();

    /** The id of the row's SwipeLayout. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : layouts) {
            layout.close();
        }
    }

    public void closeItem(int position) {
        for (Map.Entry<SwipeLayout, Integer> entry : positions.entrySet()) {
            if (entry.getValue() == position) entry.getKey().close();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : generateView(position, parent);
        View swipe = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout && layouts.add((SwipeLayout) swipe)) {
            ((SwipeLayout) swipe).setOnOpenListener(new SwipeLayout.OnOpenListener() {
                @Override
                public void onOpen(SwipeLayout opened) {
                    if (mode != Attributes.Mode.Single) return;
                    for (SwipeLayout layout : layouts) {
                        if (layout != opened) layout.close();
                    }
                }
            });
        }
        // A reused row is always closed here, unlike the library, which remembers which positions
        // are open and reopens such a row when it is bound again; in this stub a row that scrolls
        // off and back returns closed.
        if (convertView != null && swipe instanceof SwipeLayout) ((SwipeLayout) swipe).close();
        if (swipe instanceof SwipeLayout) positions.put((SwipeLayout) swipe, position);
        fillValues(position, view);
        return view;
    }
}
