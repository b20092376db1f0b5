package onyx.printer;

/**
 * Class Transition pairs a channel name with a transition value.
 */
public class Transition implements Cloneable {

    private String channel;    
    /**
     * Channel cannot change after construction; only the transition value has a setter.
     */
    private int transition;

    /**
     * Constructor.
     *
     * @param id channel name
     * @param t transition
     */
    public Transition(String id, int t) {
        channel = id;
        transition = t;
    }

    public String getChannel() {
        return channel;
    }

    public int getTransition() {
        return transition;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    @Override
    public String toString() {
        return channel + " (" + transition + ")";
    }

    @Override
    @SuppressWarnings("CloneDeclaresCloneNotSupported")
    public Transition clone() {
        try {

            // Both fields are a String and an int, so the copy from super.clone() is already
            // complete; the reassignments change nothing.
            Transition result = (Transition) super.clone();
            result.channel = channel;
            result.transition = transition;
            return result;

        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Compares the specified Transition with this Transition for equality.
     * Returns true if the given object is also a Transition object and has the same values for
     * its' attributes.  This method is consistent with the hashCode() method.
     *
     * @param obj the Transition to compare to for logical equality.
     * @return  <code>true</code> if transitions are logically equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Transition)) {
            return false;
        }

        Transition r = (Transition)obj;
        if (this.transition != r.transition) {
            return false;

        }
       // channel
        if (this.channel != null && r.channel != null) {
            if (!(this.channel.equals(r.channel))) {
                return false;
            }

        } else if ((this.channel != null || r.channel != null)) {
            return false;
        }

        return true;
    }

    /**
     * Returns a hash code for this Transition.
     *
     * @return a hash code value for this Transition.
     */
    @Override
    public int hashCode() {
        int result = 17;
        // Uses the same two fields as equals, so equal transitions always share a hash code.
        result = 37 * result + transition;
        result = 37 * result + (channel == null ? 0 : channel.hashCode());
        return result;
    }
}
