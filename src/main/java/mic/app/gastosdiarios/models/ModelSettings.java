/*
 * Describes one settings entry. The two-argument form makes a header with only an index and a
 * title. The four-argument form makes a regular row that also has an icon and details.
 */
package mic.app.gastosdiarios.models;

public class ModelSettings {

    private final int index;
    private int icon;
    private final int title;
    private int details;
    private final boolean isHeader;

    /**
     * For headers, icon and details stay 0.
     */
    public ModelSettings(int index, int title) {
        this.index = index;
        this.title = title;
        this.isHeader = true;
    }

    public ModelSettings(int index, int icon, int title, int details) {
        this.index = index;
        this.icon = icon;
        this.title = title;
        this.details = details;
        this.isHeader = false;
    }

    public int getDetails() {
        return details;
    }

    public int getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public int getTitle() {
        return title;
    }

    public boolean isHeader() {
        return isHeader;
    }
}
