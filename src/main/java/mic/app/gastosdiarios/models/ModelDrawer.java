package mic.app.gastosdiarios.models;

public class ModelDrawer {

    private int resource;
    private int textResource;
    private boolean checked = false;
    private boolean isPRO = false;
    private boolean isLine = false;
    private boolean isHeaderImage = false;
    private boolean isItem = false;

    public ModelDrawer(int resource, int textResource, boolean isPRO) {
        this.resource = resource;
        this.textResource = textResource;
        this.isPRO = isPRO;
        this.isItem = true;
    }

    /**
     * Any type other than exactly "header" becomes a separator line; a null type throws. Neither
     * kind sets isItem, so resource and textResource stay 0.
     */
    public ModelDrawer(String type) {
        if (type.equals("header"))
            isHeaderImage = true;
        else
            isLine = true;
    }

    /**
     * The string resource of the item's text, not the text itself.
     */
    public int getItem() {
        return textResource;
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
