/*
 * Pairs a feed URL with the name the combo box shows through toString.
 */
package onyx.framework.rss;

import java.net.URL;

class URLItem {
    public URL url;
    public String name;
    final RomeTest owner;

    public URLItem(RomeTest owner, URL url, String name) {
    	this.owner = owner;
        this.url = url;
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
