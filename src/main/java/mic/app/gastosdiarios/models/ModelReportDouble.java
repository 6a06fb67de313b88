/*
 * Holds either a report row with income and expense, or an ad row that carries an AdView and a
 * date. getIndex returns the title, label or date, chosen by indexColumn, which setIndex can
 * change.
 */
package mic.app.gastosdiarios.models;

import com.google.android.gms.ads.AdView;

public class ModelReportDouble {

    private double income;
    private double expense;
    private String title;
    private String label;
    private String date;
    private String indexColumn;
    private AdView adView;
    private final boolean isAd;

    public ModelReportDouble(String title, String label, String date, double income, double expense) {
        this.title = title;
        this.label = label;
        this.date = date;
        this.income = income;
        this.expense = expense;
        // Data rows start indexed by title.
        this.indexColumn = "title";
        this.isAd = false;
    }

    /**
     * Ad rows have a null title and label and zero amounts. Their empty indexColumn matches no
     * case, so getIndex returns the null title.
     */
    public ModelReportDouble(AdView adView, String date) {
        this.isAd = true;
        this.adView = adView;
        this.date = date;
        this.indexColumn = "";
    }

    public AdView getAdView() {
        return adView;
    }

    public String getDate() {
        return date;
    }

    public double getExpense() {
        return expense;
    }

    public double getIncome() {
        return income;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Title is the fallback, so any unknown index value, such as "amount", also yields the title.
     * A null index passed to setIndex makes the equals calls throw.
     */
    public String getIndex() {
        String sIndex = title;

        if (indexColumn.equals("label")) sIndex = label;
        if (indexColumn.equals("date")) sIndex = date;
        if (indexColumn.equals("title")) sIndex = title;

        return sIndex;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setIndex(String index) {
        this.indexColumn = index;
    }
}
