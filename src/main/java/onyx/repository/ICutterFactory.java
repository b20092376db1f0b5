package onyx.repository;

import onyx.cutter.ICutter;

/**
 * Makes the cutter for a store, given the store folder name.
 */
public interface ICutterFactory {
    /**
     * Create a new Cutter given the Cutter name.
     *
     * @param name Name (as it appears on disk) of the Cutter to create
     * @return New ICutter
     */
    ICutter createCutter(String name);
};
