package onyx.cutters.icut;
// SKELETON
public class MultiVisionCutter {}
