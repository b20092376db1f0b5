package onyx.core.marks;

/**
 * One entry of the custom mark list: the mark, shown by its description.
 */
class CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry {
   final CustomMarkProvider$CustomMarkManagementProxy proxy;
   /** The mark this entry stands for */
   final ISourceMarkFactory mark;

   CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry(CustomMarkProvider$CustomMarkManagementProxy proxy, ISourceMarkFactory mark) {
      this.proxy = proxy;
      this.mark = mark;
   }

   @Override
   public String toString() {
      return mark.toString();
   }
}
