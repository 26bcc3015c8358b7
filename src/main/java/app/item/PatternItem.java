package app.item;

/**
 * One entry of the pattern picker: a built-in drawable, or an image file with its prefix.
 */
public class PatternItem {

   public int drawableRes;
   public String path;
   public String pre;
   public boolean selected;

   public PatternItem(int drawableRes) {
      this.drawableRes = drawableRes;
   }

   public PatternItem(String path, String pre, boolean selected) {
      this.path = path;
      this.pre = pre;
      this.selected = selected;
   }
}
