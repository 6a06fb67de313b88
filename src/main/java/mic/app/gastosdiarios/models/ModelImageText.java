package mic.app.gastosdiarios.models;

public class ModelImageText {

    private final int resource;
    private String text;
    private int string;
    private boolean isChecked;

    /**
     * Text forms leave string at 0; the int form leaves text null.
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
     * string is an int passed by the caller; text stays null.
     */
    public ModelImageText(int resource, int string) {
        this.string = string;
        this.resource = resource;
        this.isChecked = false;
    }

    public int getResource() {
        return resource;
    }

    public int getString() {
        return string;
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
