/*
 * Holds either a single-amount report row or an ad row. getIndex returns the concept, label or
 * date, chosen by indexColumn, which setIndex can change. The data forms start indexed by concept;
 * the ad form starts with an empty index. Amount, date, detail and sign can be changed after
 * construction.
 */
package mic.app.gastosdiarios.models;

import com.google.android.gms.ads.AdView;

public class ModelReportSimple {

    private String concept;
    private String label;
    private String date;
    private String sign;
    private double amount;
    private String detail;
    private String account;
    private String isoCode;
    private String indexColumn;
    private AdView adView;
    private final boolean isAd;

    /**
     * detail starts as "" so it is never null here, but account and isoCode stay null.
     */
    public ModelReportSimple(String concept, String label, String date, String sign, double amount) {
        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        this.detail = "";
        this.indexColumn = "concept";
        this.isAd = false;
    }

    public ModelReportSimple(String concept, String label, String date, String sign, double amount, String detail, String account, String isoCode) {
        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        this.detail = detail;
        this.account = account;
        this.isoCode = isoCode;
        this.indexColumn = "concept";
        this.isAd = false;
    }

    /**
     * Ad rows leave concept, label, sign, detail, account and isoCode null and amount 0.
     */
    public ModelReportSimple(AdView adView, String date) {
        this.isAd = true;
        this.adView = adView;
        this.date = date;
        // An empty index matches none of getIndex's cases, so an ad row returns its null concept.
        this.indexColumn = "";
    }

    public String getAccount() {
        return account;
    }

    public AdView getAdView() {
        return adView;
    }

    public double getAmount() {
        return amount;
    }

    public String getConcept() {
        return concept;
    }

    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Concept is the fallback, so any unknown index value also yields the concept. A null index
     * set through setIndex makes the equals calls throw.
     */
    public String getIndex() {
        String sIndex = concept;

        if (indexColumn.equals("label")) sIndex = label;
        if (indexColumn.equals("date")) sIndex = date;
        if (indexColumn.equals("concept")) sIndex = concept;

        return sIndex;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getLabel() {
        return label;
    }

    public String getSign() {
        return sign;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setIndex(String index) {
        this.indexColumn = index;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


}
