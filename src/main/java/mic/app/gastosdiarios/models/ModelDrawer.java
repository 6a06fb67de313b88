package mic.app.gastosdiarios.models;

public class ModelDrawer {

    private int resource;
    private int string;
    private boolean checked = false;
    private boolean isPRO = false;
    private boolean isLine = false;
    private boolean isHeaderImage = false;
    private boolean isItem = false;

    public ModelDrawer(int resource, int string, boolean isPRO) {
        this.resource = resource;
        this.string = string;
        this.isPRO = isPRO;
        this.isItem = true;
    }

    /**
     * Any type other than exactly "header" becomes a separator line; a null type throws. Neither
     * kind sets isItem, so resource and string stay 0.
     */
    public ModelDrawer(String type) {
        if (type.equals("header"))
            isHeaderImage = true;
        else
            isLine = true;
    }

    /**
     * Returns the int passed as string to the item constructor, not a text value.
     */
    public int getItem() {
        return string;
    }

    public int getResource() {
        return resource;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHeaderImage() {
        return isHeaderImage;
    }

    public boolean isItem() {
        return isItem;
    }

    public boolean isLine() {
        return isLine;
    }

    public boolean isPRO() {
        return isPRO;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
