/*
 * Decodes GIF frames one at a time from a byte array into MIDP images. The first nextImage call
 * checks the header and reads the screen descriptor and any global color table. Each call then
 * scans blocks: it records the transparent index from control extensions, skips other extensions,
 * and for an image block LZW-decodes the pixel codes and paints them row by row as horizontal runs
 * of one color. A data cursor and the counters frameIndex and loadedCount persist across calls, so
 * callers alternate nextImage with nextFrame and call release at the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class GifFrameDecoder {

   private byte[] data;
   /**
    * Index of the last frame decoded, or -1 before the header is read; nextImage compares it with
    * frameIndex to decide whether to decode.
    */
   private int loadedCount = -1;
   /**
    * Scratch buffer that readBytes fills with values 0 to 255; 280 entries cover the largest
    * sub-block of 255 bytes.
    */
   private int[] block;
   /**
    * Palette index to repaint as white, or -1 when the last control extension set no transparency;
    * it stays in force for later frames.
    */
   private int transparentIndex;
   private int colorTableSize;
   private boolean hasGlobalTable;
   private int[] globalColorTable;
   private int width;
   private int height;
   private int localTableSize;
   private boolean hasLocalTable;
   private boolean interlaced;
   private int[] localColorTable;
   /**
    * Bytes left in the current data sub-block; blockPos is the read offset into block for that
    * sub-block.
    */
   private int blockRemaining;
   /**
    * Set once a zero-length sub-block or a failed read ends the pixel data of a frame.
    */
   private boolean endOfData;
   private int blockPos;
   
   /**
    * Bits read but not yet used as codes, least significant first; bitCount says how many are
    * valid.
    */
   private long bitBuffer;
   private int bitCount;


   private int frameIndex;
   private int dataLength;
   private int dataPos;
   // row increment of each interlace pass
   private static int[] interlaceIncrements;
   // first row of each interlace pass
   private static int[] interlaceStarts;
   /**
    * Color, start column and extra-pixel count of the run of equal colors being built on the
    * current row.
    */
   private int lastColor;
   private int runLength;
   private int runStart;

   static {
      CalraRel.classLoaded("o");
      interlaceIncrements = new int[]{8, 8, 4, 2};
      interlaceStarts = new int[]{0, 4, 2, 1};
   }

   public GifFrameDecoder(byte[] data) {
      this.block = new int[280];
      this.transparentIndex = -1;
      this.frameIndex = 0;
      this.bitCount = 0;
      this.colorTableSize = 0;
      this.hasGlobalTable = false;
      this.globalColorTable = null;
      this.width = 0;
      this.height = 0;
      this.localTableSize = 0;
      this.hasLocalTable = false;
      this.interlaced = false;
      this.localColorTable = null;
      this.blockRemaining = 0;
      this.data = data;
      this.dataLength = this.data.length;
      this.dataPos = 0;
   }

   public final boolean hasRemaining() {
      // A short tail of under 16 bytes after the last frame ends the caller's loop.
      return this.dataLength - this.dataPos >= 16;
   }

   public final void nextFrame() {
      ++this.frameIndex;
   }

   public final Image nextImage() {
      // The wanted frame is already decoded because nextFrame was not called since, so nothing is
      // read.
      if(this.frameIndex <= this.loadedCount) {
         return null;
      } else {
         if(this.loadedCount < 0) {
            // The six-byte signature must match, with the fifth byte allowed two values; otherwise
            // no frame is produced.
            if(!this.readBytes(6) || this.block[0] != 71 || this.block[1] != 73 || this.block[2] != 70 || this.block[3] != 56 || this.block[4] != 55 && this.block[4] != 57 || this.block[5] != 97) {
               return null;
            }

            if(!this.readBytes(7)) {
               return null;
            }

            // The packed flags byte has the global-table bit on top and the size in the low three
            // bits as 2 << n, so n = 7 gives 256 entries and n = 0 gives 2.
            int flags = this.block[4];
            this.colorTableSize = 2 << (flags & 7);
            this.hasGlobalTable = hasFlag(flags, 128);
            this.globalColorTable = null;
            if(this.hasGlobalTable && !this.readColorTable(this.colorTableSize, true)) {
               return null;
            }
         }

         // Each pass reads one block type byte; running out of data returns null.
         while(this.readBytes(1)) {
         
            int blockType ;
		 	blockType = this.block[0];
		 	
            // Type 59 ends the stream: no further frames follow.
            if(blockType == 59) {
 
               return null;
            }

            if(blockType == 33) {
               if(!this.readBytes(1)) {
                  return null;
               }

               int label = this.block[0];
               switch(label) {
               // For label 249 the first sub-block holds flags in byte 0, whose low bit enables
               // transparency, and the transparent index in byte 3.
               case 249:
                  if(this.readBlock() < 0) {
                     continue;
                  }

                  if((this.block[0] & 1) != 0) {
                     this.transparentIndex = this.block[3];
                  } else {
                     this.transparentIndex = -1;
                  }
                  break;
               }

               // skip the remaining sub-blocks of the extension
               while(this.readBlock() > 0) {
               }

            } else if(blockType == 44) {
                
               // Type 44 starts an image: nine descriptor bytes, where the first four are ignored,
               // then width, height and a flags byte.
               if(!this.readBytes(9)) {
                  return null;
               }

               int value = this.block[4];
               // Little-endian 16-bit values: bytes 64 then 1 give 1 << 8 | 64 = 320.
               this.width = this.block[5] << 8 | value;
               value = this.block[6];
               this.height = this.block[7] << 8 | value;
               value = this.block[8];
               this.hasLocalTable = hasFlag(value, 128);
               this.localTableSize = 2 << (value & 7);
               this.interlaced = hasFlag(value, 64);
               this.localColorTable = null;
               if(this.hasLocalTable && !this.readColorTable(this.localTableSize, false)) {
                  return null;
               }

               int frameWidth = this.width;
               int frameHeight = this.height;
               int pass = 0;
               // prefix links each code to its shorter code, suffix holds its last pixel index,
               // and pixelStack collects a code's pixels in reverse; 4096 is the 12-bit code
               // limit.
               int[] prefix = new int[4096];
               int[] suffix = new int[4096];
               int[] pixelStack = new int[8192];
               Image frame;
               // The byte after the local table is the minimum code size; if it is missing, the
               // frame still counts as decoded but yields null.
               if(this.readBytes(1)) {
                  int minCodeSize = this.block[0];
                  Image image;
                  Graphics graphics = (image = Image.createImage(frameWidth, frameHeight)).getGraphics();
                  int[] palette = this.globalColorTable;
                  if(this.hasLocalTable) {
                     palette = this.localColorTable;
                  }

                  
                  // The entry is overwritten in the palette array itself; setColor uses only the
                  // RGB bits, so those pixels draw as white.
                  if(this.transparentIndex >= 0) {
                     palette[this.transparentIndex] = 16777215;
                  }

                  // Codes below clearCode are literal palette indices; with minCodeSize 8, clear
                  // is 256, end is 257, codes start at 9 bits and the first new code is 258.
                  int clearCode = 1 << minCodeSize;
                  int endCode = clearCode + 1;
                  int codeSize = minCodeSize + 1;
                  int nextCode = clearCode + 2;
                  int oldCode = -1;
                  int firstChar = -1;

                  for(int code = 0; code < clearCode; ++code) {
                     suffix[code] = code;
                  }

                  int stackTop = 0;
                  
                  // The bit reader restarts for each frame so leftover bits of the previous frame
                  // are not mixed in.
                  this.bitCount = 0;
                  this.blockRemaining = 0;
                  this.bitBuffer = 0L;
                  this.endOfData = false;
                  this.blockPos = -1;

                  int row = 0;

                  depack: {
                     // Each iteration draws one output row; row is the target y, which differs
                     // from line only for interlaced frames.
                     for(int line = 0; line < frameHeight; ++line) {
                        int x = 0;
                        pixels:
                        while(x < frameWidth) {
                           // A new code is read only after every pixel of the previous code has
                           // been drawn.
                           if(stackTop == 0) {
                           
	                           for(;;) {
		                           int n;
		                           readCode: {
		                              fill: {
		                                 if(this.bitCount < codeSize) {
		                                    if(this.endOfData) {
		                                       n = -1;
		                                       break readCode;
		                                    }
		                                    if(this.blockRemaining == 0) {
		                                       this.blockRemaining = this.readBlock();
		                                       this.blockPos = 0;
		                                       // A zero length or failed read marks the end; the
		                                       // bits already buffered still give one last,
		                                       // possibly short, code.
		                                       if(this.blockRemaining <= 0) {
		                                          this.endOfData = true;
		                                          break fill;
		                                       }
		                                    }
		                                    // New bytes go above the bits already held: with 3
		                                    // bits held, the next byte fills bits 3 to 10.
		                                    this.bitBuffer += (long)(this.block[this.blockPos] << this.bitCount);
		                                    this.blockPos++;
		                                    this.bitCount += 8;
		                                    this.blockRemaining--;
		                                    continue; //continue loop refill data
		                                 }
		                              }
		                              n = (int)this.bitBuffer & (1 << codeSize) - 1;
		                              this.bitBuffer >>= codeSize;
		                              this.bitCount -= codeSize;
		                           }
	
		                           if(n < 0) {
		                              break depack;
		                           }
		
		                           // A code above nextCode, or the end code, falls through to the
		                           // break below and ends the frame.
		                           if(n <= nextCode && n != endCode) {
		                              if(n == clearCode) {
		                                 codeSize = minCodeSize + 1;
		                                 nextCode = clearCode + 2;
		                                 oldCode = -1;
		                                 continue pixels;
		                              }
		
		                              // The first code after a clear is a plain pixel and seeds
		                              // oldCode and firstChar.
		                              if(oldCode == -1) {
		                                 pixelStack[stackTop++] = suffix[n];
		                                 oldCode = n;
		                                 firstChar = n;
		                                 continue pixels;
		                              }
		
		                              int inCode = n;
		                              // A code equal to nextCode is the previous string plus its
		                              // own first pixel: that pixel is pushed first and oldCode's
		                              // chain is walked.
		                              if(n == nextCode) {
		                                 pixelStack[stackTop++] = firstChar;
		                                 n = oldCode;
		                              }
		
		                              // Walks back to the root code, pushing suffixes so the pops
		                              // come out in stream order.
		                              while(n > clearCode) {
		                                 pixelStack[stackTop++] = suffix[n];
		                                 n = prefix[n];
		                              }
		
		                              firstChar = suffix[n];
		                              // A full table takes no new codes until a clear code resets
		                              // it; the pixels go on.
		                              if(nextCode >= 4096) {
		                                 pixelStack[stackTop++] = firstChar;
		                                 oldCode = inCode;
		                                 break;
		                              }
		
		                              pixelStack[stackTop++] = firstChar;
		
		                              prefix[nextCode] = oldCode;
		                              suffix[nextCode] = firstChar;
		                              ++nextCode;
		                              // The code width grows once nextCode needs another bit, for
		                              // example from 9 to 10 at 512, and it stops at 12 bits.
		                              if(nextCode >= 1 << codeSize && nextCode < 4096) {
		                                 ++codeSize;
		                              }
		
		                              oldCode = inCode;
		                              break;
		                           }
		                           break depack;
	                           }//end for
                           }

                           --stackTop;
                           int index;
                           if((index = pixelStack[stackTop]) < 0) {
                              break depack;
                           }
                        
                           // A new row restarts the run without drawing. runLength counts the
                           // pixels after runStart, so drawLine's inclusive ends cover the whole
                           // run.
                           if (x == 0) {
                              //set the last drawing color and init run length
                              this.runLength = 0;
                              this.lastColor = palette[index];
                              this.runStart = 0;
                           } else if (this.lastColor != palette[index]) {
	                        
	                          	//draw line for the finished color run and start a new run
	                           graphics.setColor(this.lastColor);
	                           // For indices A A B on a row of width 3, columns 0 to 1 are drawn
	                           // in A at x = 2, then B alone because it is the last column.
	                           graphics.drawLine(this.runStart, row, this.runStart + this.runLength, row);
	                           this.runLength = 0;
	                           this.lastColor = palette[index];
	                           this.runStart = x;
	                         
	                           if(x == frameWidth - 1) {
	                              graphics.setColor(palette[index]);
	                              graphics.drawLine(x, row, x, row);
	                           }
	                        
                           } else {  
	                           //update current color run length
	                           ++this.runLength;
	                        
	                           //draw the run that ends the row
	                           if(x == frameWidth - 1) {
	                              graphics.setColor(this.lastColor);
	                              graphics.drawLine(this.runStart, row, this.runStart + this.runLength, row);
	                           }
	                      
                           }

                           ++x;
                        }//end while
                     
                        // Interlaced frames use four passes with the static steps and starts; with
                        // height 10 the row order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
                        if(this.interlaced) {
                           row += interlaceIncrements[pass];
                           while(row >= frameHeight) {
                              ++pass;
                              if(pass > 3) {
                                 break depack;
                              }

                              row = interlaceStarts[pass];
                           }
                        } else {
                           ++row;
                        }
                     }//end for
                  }

                  frame = image;
               } else {
                  frame = null;
               }

               // A frame counts as decoded even with no image, so loadedCount stays in step with
               // the stream.
               ++this.loadedCount;
               if(this.loadedCount >= this.frameIndex) {
                  return frame;
               }
            }
         }

         return null;
      }
   }

   /**
    * The decoder cannot be used after this, since readBytes needs the data array.
    */
   public final void release() {
      this.data = null;
      this.block = null;
      this.globalColorTable = null;
      this.localColorTable = null;
   }

   /**
    * Packs each RGB triple into an ARGB value with the top byte all ones, which makes it opaque,
    * and stores the table only if every entry was read.
    */
   private boolean readColorTable(int count, boolean global) {
      int[] table = new int[count];

      for(int i = 0; i < count; ++i) {
         if(!this.readBytes(3)) {
            return false;
         }

         table[i] = (this.block[0] << 16 | this.block[1] << 8 | this.block[2]) | -16777216;
      }

      if(global) {
         this.globalColorTable = table;
      } else {
         this.localColorTable = table;
      }

      return true;
   }

   /**
    * Returns the sub-block length with its bytes in block, 0 for the terminator, or -1 when the
    * data is too short.
    */
   private int readBlock() {
      if(!this.readBytes(1)) {
         return -1;
      } else {
         int size;
         return (size = this.block[0]) != 0 && !this.readBytes(size)?-1:size;
      }
   }

   /**
    * The cursor advances only on success, so a failed read leaves dataPos in place.
    */
   private boolean readBytes(int count) {
      int i;
      if(this.dataPos + count >= this.dataLength) {
         return false;
      } else {
         for(i = 0; i < count; ++i) {
            int value;
            if((value = this.data[this.dataPos + i]) < 0) {
               value += 256;
            }

            this.block[i] = value;
         }

         this.dataPos += count;
         return true;
      }
   }

   private static final boolean hasFlag(int value, int flag) {
      return (value & flag) == flag;
   }

   /**
    * Runs the static initialization again.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("o");
      interlaceIncrements = new int[]{8, 8, 4, 2};
      interlaceStarts = new int[]{0, 4, 2, 1};
   }

   public static void staticSuperCleaningRoutine() {
   }
}
