package unnamed;

import calrarel.CalraRel;

public final class TagRecord {

   /**
    * Plain holder for one record; its fields are read and set directly within the package.
    */
   byte kind;
   int size;
   String label;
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
