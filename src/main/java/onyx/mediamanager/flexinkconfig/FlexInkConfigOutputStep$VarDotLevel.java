/*
 * Combo item pairing a variable-dot level count with its display text, which toString supplies as
 * the shown label.
 */
package onyx.mediamanager.flexinkconfig;

class FlexInkConfigOutputStep$VarDotLevel {
	public int levels;
    public String str;
	final FlexInkConfigOutputStep outer;
    
    public FlexInkConfigOutputStep$VarDotLevel(FlexInkConfigOutputStep step, int levels, String str) {
		outer = step;
    	this.levels = levels;
    	this.str = str;
    }
    
    public String toString() {
    	return this.str;
    }
}
