package onyx.mediamanager.steps;

/**
 * Simple class to hold information for a gamut region.
 */
class GamutRegion {

    /**
     * The gamut region name.
     */
    public String regionName;

    /**
     * The gamut region volume.
     */
    public double volume;

    /**
     * The constructor.
     *
     * @param regionName
     *            The gamut region name
     *
     * @param volume
     *            The gamut region volume
     */
    public GamutRegion(String regionName, double volume) {
        this.regionName = regionName;
        this.volume = volume;
    }

}
