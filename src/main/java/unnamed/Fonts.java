/*
 * Turns a numeric font id into an MIDP Font by choosing a face, style and size and passing them to
 * Font.getFont. Ids 0 to 35 follow a fixed grid, id 36 is a single extra combination, and any
 * other id yields null. getFont is static, so it works without the instance that getInstance
 * creates.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * utility methods for dealing with fonts.
 *
 */
public final class Fonts
{
   /**
    * This field is public and writable, so code outside the class can replace the shared instance.
    */
   public static Fonts instance;

   /**
    * Creates the instance lazily on first call and returns the same one afterwards.
    */
   public static Fonts getInstance()
   {
      if (instance == null)
      {
         instance = new Fonts();
      }

      return instance;
   }
   
   /**
    * For ids 0 to 35, the face is id / 12 (monospace, proportional, system), the style group is
    * (id % 12) / 3 (italic, plain, bold, underlined), and the size is id % 3 (large, medium,
    * small). For example, id 17 gives 17 / 12 = 1, proportional; 5 / 3 = 1, plain; and 17 % 3 = 2,
    * small.
    */
   public static Font getFont(int fontId)
   {
      // Stays null unless a case below matches.
      Font font = null;
      
      int face = 0;
      int style = 0;
      int size = 0;

      
      switch (fontId)
      {
         // The monospace block runs from id 0 to 11.
         case 0:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_ITALIC;
            size = Font.SIZE_LARGE;
            break;
         case 1:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_ITALIC;
            size = Font.SIZE_MEDIUM;
            break;
         case 2:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_ITALIC;
            size = Font.SIZE_SMALL;
            break;
            
         // Ids 3 to 5 give plain monospace in each of the three sizes.
         case 3:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_PLAIN;
            size = Font.SIZE_LARGE;
            break;
         case 4:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_PLAIN;
            size = Font.SIZE_MEDIUM;
            break;
         case 5:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_PLAIN;
            size = Font.SIZE_SMALL;
            break;
            
         case 6:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_BOLD;
            size = Font.SIZE_LARGE;
            break;
         case 7:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_BOLD;
            size = Font.SIZE_MEDIUM;
            break;
         case 8:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_BOLD;
            size = Font.SIZE_SMALL;
            break;
            
         case 9:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_UNDERLINED;
            size = Font.SIZE_LARGE;
            break;
         case 10:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_UNDERLINED;
            size = Font.SIZE_MEDIUM;
            break;
         case 11:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_UNDERLINED;
            size = Font.SIZE_SMALL;
            break;
            
           
         // The proportional block runs from id 12 to 23, using the same style and size order as
         // the monospace block.
         case 12:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_ITALIC;
            size = Font.SIZE_LARGE;
            break;
         case 13:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_ITALIC;
            size = Font.SIZE_MEDIUM;
            break;
         case 14:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_ITALIC;
            size = Font.SIZE_SMALL;
            break;
            
         case 15:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_PLAIN;
            size = Font.SIZE_LARGE;
            break;
         case 16:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_PLAIN;
            size = Font.SIZE_MEDIUM;
            break;
         case 17:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_PLAIN;
            size = Font.SIZE_SMALL;
            break;
            
         case 18:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_BOLD;
            size = Font.SIZE_LARGE;
            break;
         case 19:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_BOLD;
            size = Font.SIZE_MEDIUM;
            break;
         case 20:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_BOLD;
            size = Font.SIZE_SMALL;
            break;
            
         case 21:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_UNDERLINED;
            size = Font.SIZE_LARGE;
            break;
         case 22:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_UNDERLINED;
            size = Font.SIZE_MEDIUM;
            break;
         case 23:
            face = Font.FACE_PROPORTIONAL;
            style = Font.STYLE_UNDERLINED;
            size = Font.SIZE_SMALL;
            break;
            
            
         // The system-face block runs from id 24 to 35.
         case 24:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_ITALIC;
            size = Font.SIZE_LARGE;
            break;
         case 25:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_ITALIC;
            size = Font.SIZE_MEDIUM;
            break;
         case 26:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_ITALIC;
            size = Font.SIZE_SMALL;
            break;
            
         case 27:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_PLAIN;
            size = Font.SIZE_LARGE;
            break;
         case 28:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_PLAIN;
            size = Font.SIZE_MEDIUM;
            break;
         case 29:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_PLAIN;
            size = Font.SIZE_SMALL;
            break;
            
         case 30:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_BOLD;
            size = Font.SIZE_LARGE;
            break;
         case 31:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_BOLD;
            size = Font.SIZE_MEDIUM;
            break;
         case 32:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_BOLD;
            size = Font.SIZE_SMALL;
            break;
            
         case 33:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_UNDERLINED;
            size = Font.SIZE_LARGE;
            break;
         case 34:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_UNDERLINED;
            size = Font.SIZE_MEDIUM;
            break;
         case 35:
            face = Font.FACE_SYSTEM;
            style = Font.STYLE_UNDERLINED;
            size = Font.SIZE_SMALL;
            break;
  
         // This id breaks the grid: it combines bold and underlined through a bitwise OR of the
         // style constants, in the small size.
         case 36:
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_BOLD | Font.STYLE_UNDERLINED;
            size = Font.SIZE_SMALL;
            break;
            
         // Any unknown id, including negative ones, returns the null font without calling
         // Font.getFont.
         default:
            return font;
      } 
      
      // Font.getFont receives the face, style and size chosen by the matching case.
      font = Font.getFont(face,style,size);
      return font;
   }

}
