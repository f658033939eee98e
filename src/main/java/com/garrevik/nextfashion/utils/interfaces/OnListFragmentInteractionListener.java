/*
 * Two callbacks an implementer receives: one with an item and its position, one to refresh.
 */
package com.garrevik.nextfashion.utils.interfaces;

import com.garrevik.nextfashion.utils.SpreadSheetRow;

public interface OnListFragmentInteractionListener {

    public void onListFragmentInteraction(int pos, SpreadSheetRow item);
    public void onListFragmentRefresh();
}
