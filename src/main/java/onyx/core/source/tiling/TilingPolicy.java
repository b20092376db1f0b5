/*
 * Holds one tiling configuration: a TilingMode, row and column boundary lists of Double values,
 * and a column width and row height. A new policy starts in AUTO mode with empty lists and zero
 * sizes. The copy constructor gives the copy its own lists, while setTileBoundaries adopts the
 * caller's lists as they are, so later changes to those lists show through. Equality and hash
 * codes use only the mode and the two lists, so two policies that differ only in width or height
 * are equal.
 */
package onyx.core.source.tiling;

import java.util.ArrayList;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("core/sourcetool/tiling")
public class TilingPolicy {
	
	public TilingMode             mode;
	public ArrayList<Double>      rowList;
	public ArrayList<Double>      columnList;
	public int                    columnWidth;
	public int                    rowHeight;
	
	public TilingPolicy() {
		this.mode   = TilingMode.AUTO;
		this.rowList    = new ArrayList<Double>();
		this.columnList = new ArrayList<Double>();
	}
	
	public TilingPolicy(final TilingPolicy policy) {
		this.mode = policy.mode;
		this.rowList = new ArrayList<Double>(policy.rowList);
		this.columnList = new ArrayList<Double>(policy.columnList);
		this.columnWidth = policy.columnWidth;
		this.rowHeight = policy.rowHeight;
	}

	public void setTileBoundaries(final ArrayList<Double> rowList,final ArrayList<Double> columnList) {
		this.rowList    = rowList;
		this.columnList = columnList;
	}
	
	/**
	 * True when either list holds three or more values; for example, two empty lists, or two lists
	 * of two values each, give false.
	 */
	public boolean isManuallyTiled() {
		return (rowList.size() > 2 || columnList.size() > 2);
	}
	
	/**
	 * columnWidth and rowHeight are left out here, matching hashCode, so equal objects always hash
	 * alike.
	 */
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if ((o == null) || !(o instanceof TilingPolicy)) {
			return false;
		}
		
		final TilingPolicy other = (TilingPolicy) o;
		
		return (
			other.mode.equals(mode)         &&
			rowList.equals(other.rowList)   &&
			columnList.equals(other.columnList)
		);
	}
	
	public int hashCode() {
		int result;
		
		result = this.mode.hashCode();
		result = 31 * result + rowList.hashCode();
		result = 31 * result + columnList.hashCode();
		
		return result;
	}
	
	/**
	 * Package-private so the enum constants below can call it; each call looks up the key under
	 * this class's resource key.
	 */
	static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(TilingPolicy.class,key);
	}

	/**
	 * Each description is fetched once, when the enum class is initialized, and getDescription
	 * returns that stored text from then on.
	 */
	public enum TilingMode {
		AUTO               (TilingPolicy.getString("automatic_tiling")),
		MANUAL             (TilingPolicy.getString("manual_tiling")),
		EQUAL              (TilingPolicy.getString("tiling_by_size")),
		EVEN               (TilingPolicy.getString("tiling_by_tile")),
		AUTO_EVEN          (TilingPolicy.getString("auto_even_tiling")),
		AUTO_OVERLAP       (TilingPolicy.getString("automatic_tiling_overlap")),
		MANUAL_OVERLAP     (TilingPolicy.getString("manual_tiling_overlap")),
		EQUAL_OVERLAP      (TilingPolicy.getString("tiling_by_size_overlap")),
		EVEN_OVERLAP       (TilingPolicy.getString("tiling_by_tile_overlap")),
		AUTO_EVEN_OVERLAP  (TilingPolicy.getString("auto_even_tiling_overlap"));

		private String description;
		
		TilingMode(String description) {
			this.description = description;
		}
		
		public final String getDescription() {
			return description;
		}
	}

}
