package onyx.core.cutpath.contourtrace;

/**
 * The direction the Pavlidis tracer faces while following a contour.
 */
public enum PavlidisContourTrace$Facing {
	NORTH,
	EAST,
	SOUTH,
	WEST
}
