/*
 * Loads a packed sprite description from a stream and draws it: load fills region rectangles,
 * shapes made of placed region parts with two 4-byte boxes each, and per-state frame lists. Block
 * reads boxes and counts and calls getFrameShape and getFrameTicks to animate, then calls
 * drawShape, which looks up each part's region, applies mirroring and passes the result to
 * SceneManager.drawImageRegion. load must run before the other methods, since the arrays stay null
 * until then.
 */
package engine.script;

import java.io.DataInputStream;

public class ShapeTable {
   /**
    * Stays -1 until load reads it; drawShape passes it on unchanged.
    */
   byte version = -1;
   /**
    * Four entries per region: source x, source y, width and height, read as unsigned shorts.
    */
   short[] regions;
   byte[] boxes;
   byte[][] shapes;
   byte[][] cells;
   byte[] counts;

   /**
    * Reads in a fixed order: version, region count and regions, shape count and shapes, state
    * count and states; a stream that ends early throws.
    */
   public void load(DataInputStream stream) throws Exception {
      this.version = (byte) stream.readUnsignedByte();
      this.regions = new short[stream.readUnsignedShort() * 4];

      int n;
      for (n = 0; n < this.regions.length; ++n) {
         this.regions[n] = (short) stream.readUnsignedShort();
      }

      n = stream.readUnsignedShort();
      this.boxes = new byte[n * 8];
      this.shapes = new byte[n][];

      for (int i = 0; i < n; ++i) {
         // Each part is 4 bytes: region index, transform, x offset and y offset. Mask bit 1
         // supplies box bytes 0 to 3 and bit 2 supplies bytes 4 to 7; absent bytes stay 0.
         int partCount = stream.readUnsignedByte();
         int mask = stream.readUnsignedByte();
         this.shapes[i] = new byte[partCount * 4];
         stream.readFully(this.shapes[i], 0, partCount * 4);
         if ((mask & 1) != 0) {
            stream.readFully(this.boxes, i * 8, 4);
         }

         if ((mask & 2) != 0) {
            stream.readFully(this.boxes, i * 8 + 4, 4);
         }
      }

      n = stream.readUnsignedShort();
      this.counts = new byte[n];
      this.cells = new byte[n][];

      for (int i = 0; i < n; ++i) {
         int frameCount = stream.readUnsignedByte();
         // Stored as a byte, so more than 127 frames reads back negative, and getFrameShape and
         // getFrameTicks then return -1 for that state.
         this.counts[i] = (byte) frameCount;
         // Two bytes per frame: the shape index and the tick count.
         this.cells[i] = new byte[frameCount * 2];
         stream.readFully(this.cells[i], 0, frameCount * 2);
         // One trailing byte per state is read and dropped.
         stream.readByte();
      }
   }

   /**
    * Maps versions 1 to 6 onto new values and leaves others alone; it is not idempotent, so a
    * second call turns a loaded 1 into 3 and then 8.
    */
   public void convertVersion() {
      switch (this.version) {
         case 1:
            this.version = 3;
            break;
         case 2:
            this.version = 5;
            break;
         case 3:
            this.version = 8;
            break;
         case 4:
            this.version = 9;
            break;
         case 5:
            this.version = 10;
            break;
         case 6:
            this.version = 11;
            break;
         default:
            break;
      }

   }

   public int getFrameTicks(int state, int frame) {
      if (state >= 0 && state < this.counts.length) {
         // The tick byte is signed, so stored values above 127 come back negative.
         return frame >= 0 && frame < this.counts[state] ? this.cells[state][frame * 2 + 1] : -1;
      } else {
         return -1;
      }
   }

   public int getFrameShape(int state, int frame) {
      if (state >= 0 && state < this.counts.length) {
         return frame >= 0 && frame < this.counts[state] ? this.cells[state][frame * 2] : -1;
      } else {
         return -1;
      }
   }

   public void drawShape(int x, int y, boolean flipX, boolean flipY, int shapeIndex) {
      byte[] parts = this.shapes[shapeIndex];

      for (int i = 0; i < parts.length; i += 4) {
         // The region byte is masked with 255 so indices 128 to 255 work, then multiplied by 4 to
         // reach that region's four entries.
         int regionIndex = (parts[i] & 255) * 4;
         byte transform = parts[i + 1];
         // Masking with 0xffff undoes the sign of the short, so stored values above 32767 come
         // back as they were read.
         int srcX = this.regions[regionIndex] & '\uffff';
         int srcY = this.regions[regionIndex + 1] & '\uffff';
         int width = this.regions[regionIndex + 2] & '\uffff';
         int height = this.regions[regionIndex + 3] & '\uffff';
         int drawX = x;
         int drawY = y;
         // Mirrored parts are placed leftwards from x: with x 100, x offset 5 and width 20, drawX
         // is 100 - 25 = 75. When transform bit 4 is set the region's height takes the place of
         // its width.
         if (flipX) {
            if ((transform & 4) != 0) {
               drawX = x - (parts[i + 2] + height);
            } else {
               drawX = x - (parts[i + 2] + width);
            }

            // Toggling bit 1 keeps the orientation chosen below in step with the mirrored
            // placement; for example transform 0 becomes 1, which selects orientation 2.
            transform = (byte) (transform ^ 1);
         } else {
            drawX = x + parts[i + 2];
         }

         if (flipY) {
            if ((transform & 4) != 0) {
               drawY = y - (parts[i + 3] + width);
            } else {
               drawY = y - (parts[i + 3] + height);
            }

            transform = (byte) (transform ^ 2);
         } else {
            drawY = y + parts[i + 3];
         }

         byte orientation;
         // Translates transform values 0 to 7 into the orientation codes drawImageRegion takes;
         // any other value falls back to 0.
         switch (transform) {
            case 0:
               orientation = 0;
               break;
            case 1:
               orientation = 2;
               break;
            case 2:
               orientation = 1;
               break;
            case 3:
               orientation = 3;
               break;
            case 4:
               orientation = 5;
               break;
            case 5:
               orientation = 7;
               break;
            case 6:
               orientation = 4;
               break;
            case 7:
               orientation = 6;
               break;
            default:
               orientation = 0;
         }

         SceneManager.drawImageRegion(drawX, drawY, srcX, srcY, width, height, orientation, this.version);
      }

   }
}
