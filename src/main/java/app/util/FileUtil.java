package app.util;

import java.util.Locale;

public class FileUtil {

   /** True for image file names, judged by extension (any case). */
   public static boolean isSupportedFile(String fileName) {
      return fileName.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|webp|bmp|gif)");
   }
}
