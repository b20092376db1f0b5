/*
 * Wraps a cutter type so a Swing list shows its model name, and orders entries by model name
 * ignoring case, for example "beta" before "Gamma".
 */
package onyx.cutter;

class CutterTypeListEntry implements Comparable<CutterTypeListEntry> {

        public ICutterType cutterType;

        public CutterTypeListEntry( ICutterType type ) {
            cutterType = type;
        }//CutterTypeListEntry
        
        public String toString() {
            return cutterType.getModelName();
        }//toString
        
        public int compareTo( CutterTypeListEntry entry ) {
            return cutterType.getModelName().compareToIgnoreCase( entry.cutterType.getModelName() );
        }//compareTo
        
    }
