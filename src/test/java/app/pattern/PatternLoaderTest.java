/*
 * Tests PatternLoader's two sources. One is the built-in icon list, mapped to one item per
 * resource id in order. The other is a folder scan that keeps only image files, sorted by name and
 * tagged with a given prefix.
 */
package app.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.item.PatternItem;

@RunWith(RobolectricTestRunner.class)
public class PatternLoaderTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void defaultPatternsAreOneItemPerIconInOrder() {
      Context context = RuntimeEnvironment.getApplication();
      ArrayList<PatternItem> items = PatternLoader.loadDefaultPatterns(context);
      // Each item's drawableRes must match iconResIds at the same index and must resolve to a
      // drawable.
      assertEquals(PatternLoader.iconResIds.length, items.size());
      for (int i = 0; i < items.size(); i++) {
         assertEquals(PatternLoader.iconResIds[i], items.get(i).drawableRes);
         assertNotNull(context.getDrawable(items.get(i).drawableRes));
      }
   }

   @Test
   public void folderGivesSortedImageFilesOnlyAndMissingFolderNothing() throws Exception {
      File dir = tmp.newFolder("p");
      // notes.txt and a bare file named png must be skipped; a.JPG shows that the extension check
      // ignores case.
      for (String name : new String[]{"c.webp", "notes.txt", "a.JPG", "b.png", "png"}) {
         new File(dir, name).createNewFile();
      }
      ArrayList<PatternItem> items = PatternLoader.loadPatternsFromDir(dir.getPath(), "pre");
      assertEquals(3, items.size());
      String[] expected = {"a.JPG", "b.png", "c.webp"};
      for (int i = 0; i < 3; i++) {
         // Paths come back absolute and sorted a, b, c, each tagged with the pre value that was
         // passed in.
         assertEquals(new File(dir, expected[i]).getAbsolutePath(), items.get(i).path);
         assertEquals("pre", items.get(i).pre);
      }
      // A folder that does not exist gives an empty list, not null or an exception.
      assertTrue(PatternLoader.loadPatternsFromDir(new File(dir, "missing").getPath(), "pre").isEmpty());
   }
}
