package unnamed;

import calrarel.CalraRel;

public final class TagRecord {

   /**
    * One link of a page: its kind, the index of its first item, its href ("prev" to go back) and
    * the control it acts on. The fields are read and set directly within the package.
    */
   byte kind;
   int firstItem;
   String href;
   Object payload;

   static {
      CalraRel.classLoaded("q");
   }

   /**
    * Runs the static initialization again.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("q");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
