package onyx.core.process;

/**
 * A class used by Ripable to report RIP status to Source package
 *
 */
public class RipStatus
{
	
	public State state;
	public float progress;
	public String message = "";
	
	public RipStatus(){
		this(State.IDLE, 0);
	}
	
	public RipStatus(State state){
		this(state, 0);
	}
	
	/**
	 * Progress must be within 0..1, but this is checked only by assertions, which are disabled by
	 * default.
	 */
	public RipStatus(State state, float progress){
		assert progress >= 0;
		assert progress <= 1;
		this.state = state;
		this.progress = progress;
	}
	
	@Override
	public String toString(){
		return "Status: " + state + ", Progress: " + progress;
	}

	
	public static enum State{
		IDLE,
		INTERPRETING,
		RENDERING,
		RIPPING,
		BUSY,
		ERROR
	}

	/**
	 * Told about the progress of a rip and when it has finished.
	 */
	public static interface Listener{
		public void ripStatusUpdated(RipStatus ripStatus);
		public void ripComplete();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// hashCode uses progress and state, the same fields that equals compares.
		result = prime * result + Float.floatToIntBits(progress);
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof RipStatus){
			RipStatus rs = (RipStatus)obj;
			// This throws NullPointerException if the other status has a null state.
			if(!rs.state.equals(this.state)){
				return false;
			}
			if(Float.compare(progress, rs.progress) != 0){
				return false;
			}
			return true;
		}
		return false;
	}

	
	
}
