/*
 * Pairs an image resource, which cannot change, with a label that is either a literal string or a
 * string resource id. It also keeps a check state that setChecked can change.
 */
package mic.app.gastosdiarios.models;

public class ModelImageText {

    private final int resource;
    private String text;
    /**
     * Holds 0 whenever the label is given as text, so a caller must pick getText or
     * getTextResource by how the item was built.
     */
    private int textResource;
    private boolean isChecked;

    /**
     * Text forms leave textResource at 0; the int form leaves text null.
     */
    public ModelImageText(String text, int resource) {
        this.text = text;
        this.resource = resource;
        this.isChecked = false;
    }

    public ModelImageText(String text, int resource, boolean isChecked) {
        this.text = text;
        this.resource = resource;
        this.isChecked = isChecked;
    }

    /**
     * textResource is a string resource id; text stays null.
     */
    public ModelImageText(int resource, int textResource) {
        this.textResource = textResource;
        this.resource = resource;
        this.isChecked = false;
    }

    public int getResource() {
        return resource;
    }

    public int getTextResource() {
        return textResource;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
