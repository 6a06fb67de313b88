/*
 * An immutable currency entry: its ISO code, its symbol, its icon as a string and whether it is
 * selected. All four are set in the constructor and only read afterwards.
 */
package mic.app.gastosdiarios.models;

public class ModelCurrency {

    private final String isoCode;
    private final String symbol;
    private final String icon;
    private final boolean isSelected;

    public ModelCurrency(String isoCode, String symbol, String icon, boolean isSelected) {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.icon = icon;
        this.isSelected = isSelected;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
