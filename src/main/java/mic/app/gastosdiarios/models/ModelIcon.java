package mic.app.gastosdiarios.models;

public class ModelIcon {

    private final String name;
    private final int resource;

    /**
     * name is the key stored in table_categories.icon; resource is the drawable that shows it.
     */
    public ModelIcon(String name, int resource) {
        this.name = name;
        this.resource = resource;
    }

    public String getName() {
        return name;
    }

    /**
     * A resource id can differ from build to build, so only name is fit to store.
     */
    public int getResource() {
        return resource;
    }
}
