/*
 * An immutable entry of a category list: the category's name, its sign, its account, an int
 * resource and a selection flag.
 */
package mic.app.gastosdiarios.models;

public class ModelCategories {

    private final String category;
    private final String sign;
    private final String account;
    private final int resource;
    /**
     * final with no setter, so a change of selection needs a new instance.
     */
    private final boolean isSelected;

    public ModelCategories(String category, String sign, String account, int resource, boolean isSelected) {
        this.category = category;
        this.sign = sign;
        this.account = account;
        this.resource = resource;
        this.isSelected = isSelected;
    }

    public String getCategory() {
        return category;
    }

    public String getSign() {
        return sign;
    }

    public String getAccount() {
        return account;
    }

    public int getResource() {
        return resource;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
