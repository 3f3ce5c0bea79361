package com.brirovo.SesameStreet.atomfeepayment;

/**
 * A merchant account that a fee can be paid into; MerchantAdapter lists them.
 */
public class DateModel {

    private String merchantId;
    private String rowId;
    private String description;

    public DateModel(String merchantId, String rowId, String description) {
        this.merchantId = merchantId;
        this.rowId = rowId;
        this.description = description;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getRowId() {
        return rowId;
    }

    public String getDescription() {
        return description;
    }
}
