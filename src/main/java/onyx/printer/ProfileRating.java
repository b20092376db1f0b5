/*
 * Keeps one numeric rating per Category in an array indexed by the category's ordinal, with zero
 * as the starting value and as the answer for a null category. clone and the copy constructor both
 * go through copyFrom, which gives the copy its own array, and equals and hashCode depend only on
 * the array's contents.
 */
package onyx.printer;

import java.util.Arrays;

import onyx.framework.localization.LanguageResourceKey;

@LanguageResourceKey("repository/printer")
public class ProfileRating implements Cloneable {
	
	private double [] ratings;
	
	public ProfileRating() {
		super();
			
		ratings = new double[Category.values().length];
		Arrays.fill(ratings, 0d);
	}
	
	protected ProfileRating(ProfileRating clone) {
		this();
		copyFrom(clone);
	}
		
	/**
	 * A null category is ignored rather than stored.
	 */
	public void setRating(Category category, double rating) {
		if (category != null) {
			ratings[category.ordinal()] = rating;
		}
	}
	
	public double getRating(Category category) {
		if (category == null) {
			return 0d;
		}
		
		return ratings[category.ordinal()];
	}
	
	/**
	 * Tells whether this object is "equal to" another object.
	 * <p>
	 * This compares the ratings.
	 * 
	 * @return <code>true</code> if this object is considered "equal" to 
	 * <code>object</code>, <code>false</code> otherwise
	 */
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		} else if (object instanceof ProfileRating) {
			ProfileRating other = (ProfileRating) object;
			return Arrays.equals(this.ratings, other.ratings);			
		} else {
			return false;
		}
	}
	
	/**
	 * Performs a copy as a part of cloning. 
	 */
	protected void copyFrom(ProfileRating clone) {
		// Unlike ProfileInformation.copyFrom, a null source throws IllegalArgumentException; the
		// copy takes the source array's length, so the zero-filled array is only kept if the
		// source array is null.
		if (clone != null) {
			this.ratings = new double [Category.values().length];
			Arrays.fill(this.ratings, 0d);
			if (clone.ratings != null) {
				this.ratings = Arrays.copyOf(clone.ratings, clone.ratings.length);
			}
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * super.clone shares the ratings array; copyFrom gives the clone its own.
	 */
	public ProfileRating clone() {
		try {
			ProfileRating clone = (ProfileRating) super.clone();
			
			clone.copyFrom(this);
			
			return clone;
		} catch (CloneNotSupportedException e) {
			// We implement Cloneable, so we shouldn't get this. 
			throw new InternalError();
		}
	}
	
	/**
	 * Six zero ratings print as 0.0 0.0 0.0 0.0 0.0 0.0 with a trailing space.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < ratings.length; i++) {
			sb.append(ratings[i] + " ");
		}
		
		return sb.toString();
	}
	
	/**
	 * Folds each rating the same way as RoundTrip.hashCode, in array order.
	 */
	public int hashCode() {
        int result = 17;
        for (double dbl : this.ratings) {
            long temp = Double.doubleToLongBits(dbl);
            result = 37 * result + (int)(temp ^ (temp >>> 32));	        	
        }
        return result;
	}
	
	/**
	 * Labels and help text are looked up through PrintUtils when the enum is first used, and
	 * toString returns that label rather than the constant name.
	 */
	public enum Category {
		FINE_ART(PrintUtils.getString("fine_art"), 
				PrintUtils.getHelpAsString("fineArt.html")),
		CAD(PrintUtils.getString("cad"), 
				PrintUtils.getHelpAsString("cad.html")),
		SIGNAGE(PrintUtils.getString("signage"), 
				PrintUtils.getHelpAsString("signage.html")),
		POP(PrintUtils.getString("pop"), 
				PrintUtils.getHelpAsString("pop.html")),
		PROOFING(PrintUtils.getString("proofing"), 
				PrintUtils.getHelpAsString("proofing.html")),
		PHOTOGRAPHIC(PrintUtils.getString("photographic"), 
				PrintUtils.getHelpAsString("photographic.html"));
		
		private String name;
		private String description;
		
		private Category(String name, String description) {
			this.name = name;
			this.description = description;
		}
		
		public final String getHelpDescription() {
			return description;
		}

		public final String toString() {
			return name;
		}
		
	}
	
}
