package onyx.cutters.mimaki;

/**
 * Cutter constraints of the Mimaki CG and CJV models: the four corner registration marks placed
 * just outside the ripped area, with the same margins and steps as the CG-160NB.
 */
public class MimakiCutterConstraints extends MimakiCutterConstraintsNB {
}
