package onyx.cutter;

import onyx.cutfile.ICutFile;

/**
 * supports the transfer of various cutfile types
 */
public interface ICutDataProvider {
    /**
     * This returns the cut file to transfer.
     */
    public ICutFile getCutData();

}
