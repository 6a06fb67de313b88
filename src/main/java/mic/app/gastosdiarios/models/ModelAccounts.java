/*
 * Holds one entry for an account list or a per-currency total. The three-argument form with a name
 * sets the account name, its image resource and whether it is selected. The form with a total sets
 * only the total, ISO code and symbol.
 */
package mic.app.gastosdiarios.models;

public class ModelAccounts {

    private String account;
    private String isoCode;
    private int resource;
    private String symbol;
    private double total;
    private boolean isSelected;

    /**
     * Leaves isoCode and symbol null and total at 0, and nothing can set them later.
     */
    public ModelAccounts(String account, int resource, boolean isSelected) {
        this.account = account;
        this.resource = resource;
        this.isSelected = isSelected;
    }

    /**
     * Leaves account null and resource 0 until their setters are called.
     */
    public ModelAccounts(double total, String isoCode, String symbol) {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.total = total;
    }

    public String getAccount() {
        return account;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public int getResource() {
        return resource;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getTotal() {
        return total;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
