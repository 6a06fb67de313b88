/*
 * Holds a photo's name and optional Uri. The name-only form leaves the Uri null, and only the name
 * can change after construction.
 */
package mic.app.gastosdiarios.models;

import android.net.Uri;

public class ModelPhoto {

    private String name;
    private Uri uri;
    private boolean gallery = false;

    public ModelPhoto(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public ModelPhoto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isFromGallery() {
        return gallery;
    }

    public void setName(String name) {
        this.name = name;
    }

}
