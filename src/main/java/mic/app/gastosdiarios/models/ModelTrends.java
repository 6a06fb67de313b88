/*
 * An immutable trend entry: a category, its amount, an image resource id and a sign string, all
 * set in the constructor.
 */
package mic.app.gastosdiarios.models;

public class ModelTrends {

    private final String category;
    /**
     * A float, so the amount keeps only about seven significant digits.
     */
    private final float amount;
    private final int imageResource;
    private final String sign;

    public ModelTrends(String category, float amount, int imageResource, String sign) {
        this.category = category;
        this.amount = amount;
        this.imageResource = imageResource;
        this.sign = sign;
    }

    public String getCategory() {
        return category;
    }

    public float getAmount() {
        return amount;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getSign() {
        return sign;
    }
}
