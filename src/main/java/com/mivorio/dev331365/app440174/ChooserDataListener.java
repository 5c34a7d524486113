package com.mivorio.dev331365.app440174;

import java.util.List;

public interface ChooserDataListener {
    /**
     * Called with the resolved activities and the history records as two separate lists.
     */
    public void onDataChanged(List activities, List records);
}
