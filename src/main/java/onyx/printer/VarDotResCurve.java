/*
 * Pairs a resolution string with a VarDotCurves set. The public constructor and setters store the
 * given reference, while the copy constructor and clone() give the new object its own VarDotCurves
 * clone and share the res String.
 */
package onyx.printer;

public class VarDotResCurve implements Cloneable {

	private String res;
	private VarDotCurves varDotCurves;

	public VarDotResCurve(String res, VarDotCurves varDotCurves) {
		this.res = res;
		this.varDotCurves = varDotCurves;
	}

	protected VarDotResCurve(VarDotResCurve that) {
		// A null source leaves both fields null.
		if (that == null) {
			return;
		}
		this.res = that.res;
		this.varDotCurves = (that.varDotCurves != null) ? that.varDotCurves.clone() : null;
	}

	public String getRes() {
		return this.res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public VarDotCurves getVarDotCurves() {
		// This returns the held object, not a copy, so changes made through it show up here.
		return this.varDotCurves;
	}

	public void setVarDotCurves(VarDotCurves varDotCurves) {
		this.varDotCurves = varDotCurves;
	}

	public String toString() {
		return getRes();
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Two objects are equal when res and varDotCurves both match, with two nulls counting as a
		// match; hashCode combines the same two fields.
		if (obj instanceof VarDotResCurve) {
			VarDotResCurve that = (VarDotResCurve) obj;
			if (this.res != null) {
				if (that.res == null || !this.res.equals(that.res)) {
					return false;
				}
			} else {
				if (that.res != null) {
					return false;
				}
			}
			if (this.varDotCurves != null) {
				if (that.varDotCurves == null || !this.varDotCurves.equals(that.varDotCurves)) {
					return false;
				}
			} else {
				if (that.varDotCurves != null) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + ((res == null) ? 0 : res.hashCode());
		result = 37 * result + ((varDotCurves == null) ? 0 : varDotCurves.hashCode());
		return result;
	}

	public VarDotResCurve clone()
	{
		try {
			VarDotResCurve resCurve = (VarDotResCurve) super.clone();
			resCurve.res = this.res;
			resCurve.varDotCurves = (this.varDotCurves != null) ? this.varDotCurves.clone() : null;
			return resCurve;
		}
		catch (CloneNotSupportedException ex)
		{
			throw new InternalError();
		}
	}
}
