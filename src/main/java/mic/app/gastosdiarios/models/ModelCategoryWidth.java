/*
 * Pairs a category with an int text width; both are fixed when the object is built and are read
 * through getters.
 */
package mic.app.gastosdiarios.models;

public class ModelCategoryWidth {

    private final String category;
    private final int textWidth;

    public ModelCategoryWidth(String category, int textWidth) {
        this.category = category;
        this.textWidth = textWidth;
    }

    public String getCategory() {
        return category;
    }

    public int getTextWidth() {
        return textWidth;
    }
}
