/*
 * Pairs a fixed colour string with a selected flag that callers may change.
 */
package colors;

public class ColorItem {
    private final String color;
    public boolean selected;

    public ColorItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }
}
