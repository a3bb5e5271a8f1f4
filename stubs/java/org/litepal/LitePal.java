// SKELETON, to be replaced by the LitePal 2.x stand-in (LitePal is not served on Maven Central).
package org.litepal;

import android.content.Context;
import java.util.List;

public class LitePal {
    public static void initialize(Context context) { throw new UnsupportedOperationException(); }
    public static Query where(String... conditions) { throw new UnsupportedOperationException(); }
    public static Query order(String column) { throw new UnsupportedOperationException(); }
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) { throw new UnsupportedOperationException(); }
    public static int deleteAll(Class<?> modelClass, String... conditions) { throw new UnsupportedOperationException(); }
    public static int count(Class<?> modelClass) { throw new UnsupportedOperationException(); }

    public static class Query {
        public Query limit(int value) { throw new UnsupportedOperationException(); }
        public <T> List<T> find(Class<T> modelClass) { throw new UnsupportedOperationException(); }
    }
}
