package com.mivorio.dev331365.app440174;

import java.util.List;

public interface ChooserDataListener {
    /**
     * Called with the loaded data and their summaries as two separate lists.
     */
    public void onDataChanged(List data, List summaries);
}
