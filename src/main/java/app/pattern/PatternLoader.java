/*
 * Supplies pattern choices as PatternItem lists, either from built-in drawable resources or from
 * image files in a directory. iconResIds holds eight icon resources and patternResIds six rows of
 * pattern drawables, the first row with sixteen entries and the others with twelve.
 * loadDefaultPatterns wraps each icon in order, while loadPatternsFromDir builds items from the
 * supported files it finds on disk; neither method reads patternResIds.
 */
package app.pattern;

import android.content.Context;

import beauty.picshop.crown.heart.emoji.camera.R;

import app.item.PatternItem;

import app.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PatternLoader {

   /**
    * Order matters: loadDefaultPatterns returns items in this order, so the item at index i wraps
    * iconResIds[i]; the array has two more entries than patternResIds has rows.
    */
   public static final int[] iconResIds = {
           R.drawable.no_pattern,
           R.drawable.ic_color_pen,
           R.drawable.pattern_icon_g1,
           R.drawable.pattern_icon_g2,
           R.drawable.pattern_icon_g3,
           R.drawable.pattern_icon_g4,
           R.drawable.pattern_icon_g5,
           R.drawable.pattern_icon_g6
   };

   /**
    * Rows differ in length, so code reading this table must bound each index by its own row's
    * length rather than a fixed count: patternResIds[0] has 16 entries and patternResIds[1] only
    * 12.
    */
   public static final int[][] patternResIds = {


           {R.drawable.pattern_g1_01, R.drawable.pattern_g1_02,
           R.drawable.pattern_g1_03, R.drawable.pattern_g1_04,
           R.drawable.pattern_g1_05, R.drawable.pattern_g1_06,
           R.drawable.pattern_g1_07, R.drawable.pattern_g1_08,
           R.drawable.pattern_g1_09, R.drawable.pattern_g1_10,
           R.drawable.pattern_g1_11, R.drawable.pattern_g1_12,
           R.drawable.pattern_g1_13, R.drawable.pattern_g1_14,
           R.drawable.pattern_g1_15, R.drawable.pattern_g1_16,   },

           {
                   R.drawable.pattern_g2_01, R.drawable.pattern_g2_02,
                   R.drawable.pattern_g2_03, R.drawable.pattern_g2_04,
                   R.drawable.pattern_g2_05, R.drawable.pattern_g2_06,
                   R.drawable.pattern_g2_07, R.drawable.pattern_g2_08,
                   R.drawable.pattern_g2_09, R.drawable.pattern_g2_10,
                   R.drawable.pattern_g2_11, R.drawable.pattern_g2_12
           },

           {
                   R.drawable.pattern_g3_01, R.drawable.pattern_g3_02,
                   R.drawable.pattern_g3_03, R.drawable.pattern_g3_04,
                   R.drawable.pattern_g3_05, R.drawable.pattern_g3_06,
                   R.drawable.pattern_g3_07, R.drawable.pattern_g3_08,
                   R.drawable.pattern_g3_09, R.drawable.pattern_g3_10,
                   R.drawable.pattern_g3_11, R.drawable.pattern_g3_12
           },

           {
                   R.drawable.pattern_g4_01, R.drawable.pattern_g4_02,
                   R.drawable.pattern_g4_03, R.drawable.pattern_g4_04,
                   R.drawable.pattern_g4_05, R.drawable.pattern_g4_06,
                   R.drawable.pattern_g4_07, R.drawable.pattern_g4_08,
                   R.drawable.pattern_g4_09, R.drawable.pattern_g4_10,
                   R.drawable.pattern_g4_11, R.drawable.pattern_g4_12
           },

           {
                   R.drawable.pattern_g5_01, R.drawable.pattern_g5_02,
                   R.drawable.pattern_g5_03, R.drawable.pattern_g5_04,
                   R.drawable.pattern_g5_05, R.drawable.pattern_g5_06,
                   R.drawable.pattern_g5_07, R.drawable.pattern_g5_08,
                   R.drawable.pattern_g5_09, R.drawable.pattern_g5_10,
                   R.drawable.pattern_g5_11, R.drawable.pattern_g5_12
           },

           {
                   R.drawable.pattern_g6_01, R.drawable.pattern_g6_02,
                   R.drawable.pattern_g6_03, R.drawable.pattern_g6_04,
                   R.drawable.pattern_g6_05, R.drawable.pattern_g6_06,
                   R.drawable.pattern_g6_07, R.drawable.pattern_g6_08,
                   R.drawable.pattern_g6_09, R.drawable.pattern_g6_10,
                   R.drawable.pattern_g6_11, R.drawable.pattern_g6_12
           },

   };

   /**
    * The context parameter is not read. The first two icons are added before the loop and the loop
    * starts at 2, so the result equals adding all eight in order: eight items, none skipped or
    * repeated.
    */
   public static ArrayList<PatternItem> loadDefaultPatterns(Context context){
      ArrayList<PatternItem> items = new ArrayList<>();

      items.add(new PatternItem(iconResIds[0]));
      items.add(new PatternItem(iconResIds[1]));

      for (int i = 2; i < iconResIds.length; i++) {
         items.add(new PatternItem(iconResIds[i]));
      }
      return items;
   }

   /**
    * Returns an empty list when the path is not a readable directory, since listFiles then gives
    * null, or when the directory holds no supported files.
    */
   public static ArrayList<PatternItem> loadPatternsFromDir(String filePath, String pre){
      ArrayList<PatternItem> items = new ArrayList<>();
      File dir = new File(filePath);
      File[] files = dir.listFiles();
      if (files != null && files.length > 0) {
         // File sorts by pathname, so items come out in name order: a.png before b.png, and on a
         // case-sensitive system A.png ahead of both.
         Arrays.sort(files);
         for (int i = 0; i < files.length; i++) {
            // Only the name is checked; files that fail FileUtil.isSupportedFile are skipped, and
            // each kept item stores the absolute path together with pre.
            if(FileUtil.isSupportedFile(files[i].getName()))
                  items.add(new PatternItem(files[i].getAbsolutePath(), pre, false));
         }
      }
      return items;
   }

}
