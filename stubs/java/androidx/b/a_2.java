/*
 * Stand-in for the shrunk name under which this code calls androidx.collection.ArrayMap: the map that
 * JsUtil and DownloadUtils2 keep. It hands everything on to the real ArrayMap.
 */
package androidx.b;

import androidx.collection.ArrayMap;

public class a_2<K, V> extends ArrayMap<K, V> {
}
