package onyx.cutter;

/**
 * These are the features a driver may report through driverSupports.
 */
public enum ICutterDriver$SupportedFeature{
CURVES,
MULTILAYERSETTINGS,
CUTFILE,
CUTLAYER,
CUTPATH,
LAYEROPTIONS,
JOBOPTIONS,
DEVICEOPTIONS,
ROLLSERVER
}
