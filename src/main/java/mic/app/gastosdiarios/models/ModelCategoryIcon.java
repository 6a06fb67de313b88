/*
 * Pairs a category name with either an icon string or an image resource, plus a check state that
 * can change.
 */
package mic.app.gastosdiarios.models;

public class ModelCategoryIcon {

    private final String category;
    private final String icon;
    private final int imageResource;
    private boolean isChecked;

    /**
     * Sets imageResource to 0, so a caller cannot tell this form from one given resource 0.
     */
    public ModelCategoryIcon(String category, String icon) {
        this.category = category;
        this.icon = icon;
        this.isChecked = false;
        this.imageResource = 0;
    }

    /**
     * Sets icon to "" instead of null, so getIcon never returns null for the resource forms.
     */
    public ModelCategoryIcon(String category, int imageResource, boolean isChecked) {
        this.category = category;
        this.imageResource = imageResource;
        this.isChecked = isChecked;
        this.icon = "";
    }

    public ModelCategoryIcon(String category, int imageResource) {
        this.category = category;
        this.imageResource = imageResource;
        this.isChecked = false;
        this.icon = "";
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public int getImageResource() {
        return imageResource;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
