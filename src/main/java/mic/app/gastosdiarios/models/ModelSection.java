package mic.app.gastosdiarios.models;

import java.util.List;

public class ModelSection {

    private final String title;
    private final List<ModelIcon> icons;

    /**
     * One titled group of icons in the gallery: an icon pack.
     */
    public ModelSection(String title, List<ModelIcon> icons) {
        this.title = title;
        // The list is kept, not copied, so later changes to it show here.
        this.icons = icons;
    }

    public String getTitle() {
        return title;
    }

    public List<ModelIcon> getIcons() {
        return icons;
    }
}
