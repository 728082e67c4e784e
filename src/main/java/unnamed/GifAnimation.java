/*
 * Turns GIF bytes into a list of frame images by driving a GifFrameDecoder. Each loop asks the
 * decoder for the next image, keeps it if it is non-null, then advances the decoder's frame
 * counter. The loop stops when fewer than 16 bytes remain.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class GifAnimation {


   private Vector frames = new Vector(1);
   private int loadedCount = 0;

   static {
      CalraRel.classLoaded("p");
   }

   public final int frameCount() {
      return this.frames.size();
   }

   public final Image firstFrame() {
      return this.frames.size() == 0?null:(Image)this.frames.elementAt(0);
   }

   public static GifAnimation decode(byte[] data) {
     
      try {
         GifAnimation animation = new GifAnimation();

         GifFrameDecoder decoder = new GifFrameDecoder(data);

         while(decoder.hasRemaining()) {
            try {
               Image  image = decoder.nextImage();
               if(image != null) {
                  animation.frames.addElement(image);
               }
            } catch (Exception e) {
               e.printStackTrace();
               // A frame that throws ends the loop, yet the frames gathered so far are still
               // returned; null comes back only when setup outside the loop fails.
               break;
            }

            decoder.nextFrame();
         }

         decoder.release();
         return animation;
      } catch (Exception e) {
         e.printStackTrace();
         return null;

      }
   }

   /**
    * Runs the static initialization again.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("p");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
