/*
 * A page tile that also exposes its cutter mark through getMark.
 */
package onyx.preflight.job;

import onyx.core.page.IPageTile;
import onyx.cutter.ICutterMark;

public interface ICutterMarkTile extends IPageTile {
    public ICutterMark getMark();
}
