package onyx.cutserver.hotfolder;

import java.util.Collection;

/**
 * Told by the CFIManager when the cut files of its hot folders change.
 */
public interface ICutFileInfoListener {

    /**
     * @param changedList the device models (PShopIDs) whose cut files were added or removed
     */
    public void infoListChanged(Collection<String> changedList);
}
