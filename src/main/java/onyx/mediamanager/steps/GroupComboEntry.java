package onyx.mediamanager.steps;

import onyx.printer.IMediaGroup;

/**
 * GroupComboEntry stores a reference to media group, and is used in the
 * combo box for the media panel.
 * 
 */
class GroupComboEntry 
{	
    public final IMediaGroup group;
    final MediaPanel panel;
    
    /**
     * Constructs a GroupComboEntry from an IMediaGroup.
     * @param parent The panel using this entry
     * @param g The media group
     */
	public GroupComboEntry(MediaPanel parent, IMediaGroup g) 
    {
        this.panel = parent;
        // This only runs when assertions are on, so with them off a null group fails later in
        // toString.
        assert(g != null);
		group = g;
	}

    /**
     * Overrides toString to return the name of the group.
     * @return The name of the group.
     */
	public String toString()
	{
		return group.getName();
	}
	
    /**
     * Overrides equals to compare the group field.
     * @return <code>true</code> if the entries reference equal 
     *          groups; <code>false</code> otherwise.
     */
	public boolean equals( Object o) 
	{
		if (o instanceof GroupComboEntry) {
			return group.equals(((GroupComboEntry)o).group);
		}
        else if (o instanceof IMediaGroup) {
            // Matching a bare IMediaGroup lets the panel find an entry through its group, but
            // makes equals asymmetric.
            return group.equals(o);
        }

        return super.equals(o);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public int hashCode() 
	{
		// group is never null after construction, so this guard only matters when assertions are
		// off.
		if( group == null )
		{
			return 0;
		}
		return group.hashCode();
	}
}
