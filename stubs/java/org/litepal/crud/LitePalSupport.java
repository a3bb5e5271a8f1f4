// Stand-in for LitePal 2.x's entity base (not served on Maven Central): rows are written by org.litepal.LitePal.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    // the row id once saved or found; set by LitePal
    private transient long baseObjId;

    /**
     * Reflection errors here propagate as a RuntimeException, unlike LitePal, where save() returns
     * false instead.
     */
    public boolean save() {
        return LitePal.store(this, baseObjId);
    }

    public boolean saveOrUpdate(String... conditions) {
        return LitePal.store(this, baseObjId, conditions);
    }
}
