// SKELETON, to be replaced by the LitePal 2.x stand-in (LitePal is not served on Maven Central).
package org.litepal.crud;

public class LitePalSupport {
    public boolean save() { throw new UnsupportedOperationException(); }
    public boolean saveOrUpdate(String... conditions) { throw new UnsupportedOperationException(); }
    public int delete() { throw new UnsupportedOperationException(); }
    public int update(long id) { throw new UnsupportedOperationException(); }
}
