package onyx.cutter;

/**
 * List row pairing a cutter with its type, because deleteCutter needs both.
 */
class CutterListEntry {
        
        public ICutter      cutter;

        public ICutterType  cutterType;

        public CutterListEntry( ICutter cutter, ICutterType cutterType ) {
            this.cutter = cutter;
            this.cutterType = cutterType;
        }//CutterListEntry

        public String toString() {
            return cutter.getDescription();
        }//toString
    }
