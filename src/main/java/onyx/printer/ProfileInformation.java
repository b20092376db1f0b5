/*
 * Collects the quality measurements of a printer profile: a ProfileRating, round-trip minimum,
 * maximum and average, DeltaE results keyed by category, numeric gamut values keyed by GamutInfo,
 * and a list of color matches. The no-argument constructor seeds eight DeltaE categories with
 * zeroed entries, while the lookup getters return zero for any key without an entry. copyFrom
 * builds independent copies and serves both the copy constructor and clone, so a clone shares no
 * map, list, RoundTrip or rating with its source. equals and hashCode cover the rating, round
 * trip, DeltaE and gamut maps but leave the color matches out.
 */
package onyx.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class ProfileInformation implements Cloneable {
	
	/**
	 * getProfileRatings hands out a clone, but setProfileRatings keeps the caller's object itself,
	 * so later changes the caller makes to it show through here.
	 */
	private ProfileRating rating;
	private RoundTrip roundTrip;
	private HashMap<DeltaE.Category, DeltaE> deltaMap;
	private HashMap<GamutInfo, Double> gamutMap;
	private Collection<ColorMatch> colorMatchData;
	
	/**
	 * Every new instance starts with the same eight categories, each built with a count of 0 and
	 * four 0.0 values, so the DeltaE map compared by equals starts at size eight.
	 */
	public ProfileInformation() {
		this.rating = new ProfileRating();
		this.roundTrip = new RoundTrip();
		
		this.deltaMap = new HashMap<DeltaE.Category, DeltaE>();
		this.deltaMap.put(DeltaE.Category.TOTAL, 
				new DeltaE(DeltaE.Category.TOTAL, 0, 0d, 0d, 0d, 0d));
		this.deltaMap.put(DeltaE.Category.SHADOWS, 
				new DeltaE(DeltaE.Category.SHADOWS, 0, 0d, 0d, 0d, 0d));
		this.deltaMap.put(DeltaE.Category.MIDTONES, 
				new DeltaE(DeltaE.Category.MIDTONES, 0, 0d, 0d, 0d, 0d));
		this.deltaMap.put(DeltaE.Category.HIGHLIGHTS, 
				new DeltaE(DeltaE.Category.HIGHLIGHTS, 0, 0d, 0d, 0d, 0d));
		this.deltaMap.put(DeltaE.Category.COATED, 
				new DeltaE(DeltaE.Category.COATED, 0, 0d, 0d, 0d, 0d));
		this.deltaMap.put(DeltaE.Category.UNCOATED, 
				new DeltaE(DeltaE.Category.UNCOATED, 0, 0d, 0d, 0d, 0d));
		this.deltaMap.put(DeltaE.Category.PROCESS_COATED, 
				new DeltaE(DeltaE.Category.PROCESS_COATED, 0, 0d, 0d, 0d, 0d));
		this.deltaMap.put(DeltaE.Category.OTHER, 
				new DeltaE(DeltaE.Category.OTHER, 0, 0d, 0d, 0d, 0d));
		
		this.gamutMap = new HashMap<GamutInfo, Double>();
		this.colorMatchData = new ArrayList<ColorMatch>();
	}
	
	/**
	 * A null argument makes copyFrom return at once, leaving every field of the new object null.
	 */
	protected ProfileInformation(ProfileInformation clone) {
		this.copyFrom(clone);
	}
	
	/**
	 * Tells whether this object is "equal to" another object.
	 * <p>
	 * This compares <code>ProfileRating</code>s, <code>DeltaE</code>s, gamut 
	 * information and <code>RoundTrip</code>s.
	 * <em>Note</em>: color match information is not compared by this method.
	 * 
	 * @return <code>true</code> if this object is considered "equal" to 
	 * <code>object</code>, <code>false</code> otherwise
	 */
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		} else if (object instanceof ProfileInformation) {
			ProfileInformation other = (ProfileInformation) object;
			
			if (!this.roundTrip.equals(other.roundTrip)) {
				return false;
			}
			
			if (!this.rating.equals(other.rating)) {
				return false;
			}
			
			// DeltaE Comparisons
			if (this.deltaMap.size() != other.deltaMap.size()) {
				return false;
			} else {
				Set<DeltaE.Category> otherKeys = other.deltaMap.keySet();
				
				if (otherKeys != null) {
					for (DeltaE.Category key : otherKeys) {
						if (!this.deltaMap.containsKey(key)) {
							return false;
						} else {
							DeltaE thisValue = this.deltaMap.get(key);
							DeltaE otherValue = other.deltaMap.get(key);
							if (!thisValue.equals(otherValue)) {
								return false;
							}
						}
					}
				}
			}
			
			// Gamut Comparisons
			if (this.gamutMap.size() != other.gamutMap.size()) {
				return false;
			}
			
			Set<GamutInfo> otherGamutKeys = other.gamutMap.keySet();
			
			if (otherGamutKeys != null) {
				for (GamutInfo key : otherGamutKeys) {
					if (!this.gamutMap.containsKey(key)) {
						return false;
					} else {
						Double thisValue = this.gamutMap.get(key);
						Double otherValue = other.gamutMap.get(key);
						if (!thisValue.equals(otherValue)) {
							return false;
						}
					}
				}
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Mixes the same four fields that equals compares, so two objects differing only in color
	 * match data are equal and hash alike.
	 */
	public int hashCode() {
        int result = 17;
        result = 37 * result + (roundTrip == null ? 0 : roundTrip.hashCode());
        result = 37 * result + (rating == null ? 0 : rating.hashCode());
        result = 37 * result + (deltaMap == null ? 0 : deltaMap.hashCode());
        result = 37 * result + (gamutMap == null ? 0 : gamutMap.hashCode());
        return result;
	}
	
	/**
	 * Replaces any entry for the category; a category beyond the eight seeded ones adds an entry
	 * and changes the map size that equals compares.
	 */
	public void setDeltaE(DeltaE.Category category, DeltaE info) {
		deltaMap.remove(category);
		deltaMap.put(category, info);
	}
	
	public void addGamutInfo(GamutInfo data, double info) {
		gamutMap.remove(data);
		gamutMap.put(data, info);
	}
	
	/**
	 * An absent key and a stored 0.0 both return 0, so callers cannot tell them apart here.
	 */
	public double getGamutInfo(GamutInfo key) {
		Double result = this.gamutMap.get(key);
		if (result != null) {
			return result.doubleValue();
		} else {
			return 0d;
		}
	}
	
	/**
	 * This and the four getters below read one value from the category's DeltaE and return 0 when
	 * the category has no entry.
	 */
	public double getLessThan2(DeltaE.Category category) {
		DeltaE data = deltaMap.get(category);
		if (data != null) {
			return data.getLessThan2();
		} else {
			return 0d;
		}
	}
	
	public double getLessThan5(DeltaE.Category category) {
		DeltaE data = deltaMap.get(category);
		if (data != null) {
			return data.getLessThan5();
		} else {
			return 0d;
		}
	}
	
	public double getLessThan10(DeltaE.Category category) {
		DeltaE data = deltaMap.get(category);
		if (data != null) {
			return data.getLessThan10();
		} else {
			return 0d;
		}
	}
	
	public int getCount(DeltaE.Category category) {
		DeltaE data = deltaMap.get(category);
		if (data != null) {
			return data.getCount();
		} else {
			return 0;
		}
	}
	
	public double getAverage(DeltaE.Category category) {
		DeltaE data = deltaMap.get(category);
		if (data != null) {
			return data.getAverage();
		} else {
			return 0d;
		}
	}
	
	/**
	 * The round-trip accessors write straight into this object's RoundTrip; clones get their own
	 * RoundTrip from copyFrom, so a value set here never reaches a clone.
	 */
	public double getMinRoundTrip() {
		return roundTrip.min;
	}
	
	public void setMinRoundTrip(double info) {
		roundTrip.min = info;
	}
	
	public double getMaxRoundTrip() {
		return roundTrip.max;
	}
	
	public void setMaxRoundTrip(double info) {
		roundTrip.max = info;
	}
	
	public double getAverageRoundTrip() {
		return roundTrip.average;
	}
	
	public void setAverageRoundTrip(double info) {
		roundTrip.average = info;
	}
	
	public ProfileRating getProfileRatings() {
		return rating.clone();
	}
	
	public void setProfileRatings(ProfileRating data) {
		this.rating = data;
	}
	
	/**
	 * Convenience method that gets the gamut volume.
	 * <p>
	 * It obtains the gamut volume from the gamut data.
	 * 
	 * @return Gamut volume from gamut data.
	 */
	public double getGamutVolume(GamutInfo key) {
		// Reads the same map as getGamutInfo with the same zero default.
		Double result = this.gamutMap.get(key);
		if (result != null) {
			return result.doubleValue();
		} else {
			return 0.0d;
		}
	}
	
	/**
	 * Clears before copying, so a null argument leaves an empty list; each element is cloned, so
	 * the caller's objects are not held.
	 */
	public void setColorMatchData(Collection<ColorMatch> data) {
		colorMatchData.clear();
		if (data != null) {
			for (ColorMatch match : data) {
				this.colorMatchData.add(match.clone());
			}
		}
	}
	
	/**
	 * Returns a new list holding the same ColorMatch objects: adding to or removing from it leaves
	 * this object alone, but changes made to an element are seen here.
	 */
	public Collection<ColorMatch> getColorMatchData() {
		return new ArrayList<ColorMatch>(colorMatchData);
	}
	
	/**
	 * DeltaE and ColorMatch values are cloned one by one; gamut values are immutable Double
	 * objects, so the same instances are reused.
	 */
	protected void copyFrom(ProfileInformation clone) {
		if (clone == null) {
			return;
		}
		
		// Protect internal references.
		this.rating = clone.rating.clone();
		this.roundTrip = new RoundTrip(clone.roundTrip);
		
		this.deltaMap = new HashMap<DeltaE.Category, DeltaE>();
		Set<DeltaE.Category> cloneKeys = clone.deltaMap.keySet();
		if (cloneKeys != null) {
			for (DeltaE.Category category : cloneKeys) {
				this.deltaMap.put(category, clone.deltaMap.get(category).clone());
			}
		}
		
		this.gamutMap = new HashMap<GamutInfo, Double>();
		Set<GamutInfo> cloneGamutKeys = clone.gamutMap.keySet();
		if (cloneGamutKeys != null) {
			for (GamutInfo key : cloneGamutKeys) {
				this.gamutMap.put(key, clone.gamutMap.get(key));
			}
		}

		this.colorMatchData = new ArrayList<ColorMatch>();
		
		if (clone.colorMatchData != null) {
			for (ColorMatch match : clone.colorMatchData) {
				this.colorMatchData.add(match.clone());
			}
		}
	}
	
	/**
	 * super.clone alone would leave the clone sharing this object's rating, RoundTrip, maps and
	 * list; copyFrom then replaces each with a fresh copy.
	 */
	public ProfileInformation clone() {
		try {
			ProfileInformation clone = (ProfileInformation) super.clone();
			
			clone.copyFrom(this);
			
			return clone;
		} catch (CloneNotSupportedException e) {
			// Will never occur since we implement cloneable ourselves.
			throw new InternalError();
		}
	}
	
	/**
	 * Holds the three round-trip statistics in package-private fields that the outer class reads
	 * and writes directly.
	 */
	static class RoundTrip {
		double min;
		double max;
		double average;
		
		RoundTrip() {
			min = 0d;
			max = 0d;
			average = 0d;
		}
		
		RoundTrip(RoundTrip clone) {
			this.min = clone.min;
			this.max = clone.max;
			this.average = clone.average;
		}
		
		public boolean equals(Object object) {
			if (object == this) {
				return true;
			} else if (object instanceof RoundTrip) {
				RoundTrip other = (RoundTrip) object;
				
				if ((this.min == other.min) &&
						(this.max == other.max) &&
						(this.average == other.average)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		public int hashCode() {
	        int result = 17;
	        // Each double is folded to 32 bits by XORing the high and low halves of its bit
	        // pattern; for 1.0 (0x3FF0000000000000) that gives 0x3FF00000.
	        long temp = Double.doubleToLongBits(min);
	        result = 37 * result + (int)(temp ^ (temp >>> 32));
	        temp = Double.doubleToLongBits(max);
	        result = 37 * result + (int)(temp ^ (temp >>> 32));
	        temp = Double.doubleToLongBits(average);
	        result = 37 * result + (int)(temp ^ (temp >>> 32));
	        return result;
		}
		
	}
	
}
