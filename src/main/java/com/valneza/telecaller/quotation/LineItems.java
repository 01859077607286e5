/*
 * Holds one quotation line item as a bean that Gson fills from, and writes to, JSON, using the
 * keys in the @SerializedName annotations; it can also travel through Java serialization. Almost
 * all values, money and quantities included, are kept as Strings, so callers parse them
 * themselves. Most getters replace a missing value with a default and store that default back in
 * the field, so reading a getter changes the object's state. Text fields default to "" when null,
 * and most numeric fields default to "0.00" or "00.0" when null or empty.
 */
package com.valneza.telecaller.quotation;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is a String, Boolean, boolean or int, so the whole object can be written with Java
 * serialization without extra handling.
 */
public class LineItems implements Serializable
{

    @SerializedName("id")
    private String ID;
    /**
     * Boxed Boolean, so it stays null when the JSON has no "optional" key; a caller that unboxes
     * getOptional() to boolean then gets a NullPointerException.
     */
    @SerializedName("optional")
    private Boolean optional;
    /**
     * Primitive, so it stays false when the JSON has no "is_deal_product" key.
     */
    @SerializedName("is_deal_product")
    private boolean isDealProduct;
    @SerializedName("product_id")
    private String productGroupID;
    @SerializedName("product_master")
    private String productMasterID;
    @SerializedName("name")
    private String name;
    @SerializedName("barcode")
    private String barcode;

    @SerializedName("part_number")
    private String part_number;

    @SerializedName("product_extra_1")
    private String product_extra_1;

    @SerializedName("product_extra_2")
    private String product_extra_2;

    @SerializedName("category")
    private String category;
    @SerializedName("hsn_sac")
    private String hsnSac;
    /**
     * Unit price kept as text; getUnitPrice turns null or "" into "00.0".
     */
    @SerializedName("price")
    private String UnitPrice;
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("unit_of_measurement")
    private String unitOfMeasurement;
    @SerializedName("sub_total")
    private String subTotal;
    @SerializedName("discount")
    private String DiscountAmount;
    @SerializedName("discount_type")
    private String discountType;
    @SerializedName("discount_rate")
    private String discountRate;
    @SerializedName("total_after_discount")
    private String totalAfterDiscount;
    @SerializedName("taxes")
    private String taxes;
    @SerializedName("taxable")
    private String taxable;    // this is  to get if the product is taxable or not

    @SerializedName("tax")
    private String taxTotal;
    @SerializedName("total")
    private String grandTotal;
    @SerializedName("description")
    private String description;
    @SerializedName("terms_and_conditions")
    private String termsAndConditions;
    @SerializedName("tax_group")
    private String taxGroup;
    @SerializedName("tax_details")
    private String taxDetails;
    /**
     * Primitive int, so it stays 0 when "product_position" is absent.
     */
    @SerializedName("product_position")
    private int productPosition;
    @SerializedName("subscription_based")
    private String subscriptionBased;
    @SerializedName("subscription_quantity")
    private String subscriptionQuantity;
    @SerializedName("subscription_period")
    private String subscriptionPeriod;
    private String totalSubscriptionAmount;
    @SerializedName("margin_price")
    private String marginPrice;

    @SerializedName("margin_percentage")
    private String marginPercentage;

    @SerializedName("total_tp")
    private String totalTP;
    @SerializedName("total_margin")
    private String totalMargin;

    public String getID() {
        // Writes the default back into the field, so after any read a later Gson write emits ""
        // here instead of leaving out a null field, which is what Gson does by default.
        if (ID == null) ID ="";
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public boolean isDealProduct() {
        return isDealProduct;
    }

    public void setDealProduct(boolean dealProduct) {
        isDealProduct = dealProduct;
    }

    public String getProductGroupID() {
        if (productGroupID == null)
            productGroupID="";
        return productGroupID;
    }

    public void setProductGroupID(String productGroupID) {
        // The current field is set to "" and then overwritten by the argument on the next line, so
        // whatever is passed, null included, is what gets stored.
        if (this.productGroupID == null)
            this.productGroupID="";
        this.productGroupID = productGroupID;
    }

    public String getProductMasterID() {
        if (productMasterID == null)
            productMasterID = "";
        return productMasterID;
    }

    public void setProductMasterID(String productMasterID) {
         // Null becomes "" here at write time, while getProductMasterID also guards the case where
         // Gson left the field null.
         this.productMasterID = (productMasterID==null)?"":productMasterID;
    }

    public String getName() {
        if (name == null) name = "";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        if (barcode == null) barcode = "";
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPart_number() {
        if (part_number == null) part_number = "";
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }

    public String getProduct_extra_1() {
        if (product_extra_1 == null) product_extra_1 = "";
        return product_extra_1;
    }

    public void setProduct_extra_1(String product_extra_1) {
        this.product_extra_1 = product_extra_1;
    }

    public String getProduct_extra_2() {
        if (product_extra_2 == null) product_extra_2 = "";
        return product_extra_2;
    }

    public void setProduct_extra_2(String product_extra_2) {
        this.product_extra_2 = product_extra_2;
    }

    public String getCategory() {
        if (category == null) category = "";
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHsnSac() {
        if (hsnSac == null) hsnSac = "";
        return hsnSac;
    }

    public void setHsnSac(String hsnSac) {
        this.hsnSac = hsnSac;
    }

    public String getUnitPrice() {
        // Only null and "" get the default; a blank " " or non-numeric text is returned as it is.
        // For example, "" gives "00.0" and "12.5" stays "12.5".
        if(UnitPrice== null || UnitPrice.isEmpty())
            UnitPrice = "00.0";
        return UnitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        UnitPrice = unitPrice;
    }

    public String getQuantity() {
        // Quantity defaults to "0.00" for null or empty, so a parser on the caller's side reads
        // zero instead of failing on "".
        if(quantity== null|| quantity.isEmpty())
            quantity = "0.00";
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnitOfMeasurement() {
        if (unitOfMeasurement == null) unitOfMeasurement = "";
        return unitOfMeasurement;
    }

    public void setUnitOfMeasurement(String unitOfMeasurement) {
        // Coerces null to "", the same value the getter would give, so both paths agree.
        this.unitOfMeasurement = (unitOfMeasurement==null) ? "" : unitOfMeasurement;
    }

    public String getSubTotal() {
        // Like the other amount getters, null or "" becomes "0.00" and stays stored.
        if(subTotal==null || subTotal.isEmpty())
            subTotal = "0.00";
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getDiscountAmount() {
        // The discount amount and the discount rate below are defaulted separately; nothing here
        // derives one from the other or checks them against discountType.
        if(DiscountAmount==null ||  DiscountAmount.isEmpty())
            DiscountAmount = "0.00";
        return DiscountAmount;
    }

    public void setDiscountAmount(String discount) {
        DiscountAmount = discount;
    }

    public String getDiscountType() {
        if(discountType == null) discountType = "";
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = (discountType==null) ? "" : discountType;
    }

    public String getDiscountRate() {
        if(discountRate== null || discountRate.isEmpty())
            discountRate = "0.00";
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public String getTotalAfterDiscount() {
        // Defaults to "0.00"; the value is whatever was set or read from JSON, not worked out from
        // subTotal and the discount.
        if(totalAfterDiscount== null || totalAfterDiscount.isEmpty())
            totalAfterDiscount = "0.00";
        return totalAfterDiscount;
    }

    public void setTotalAfterDiscount(String totalAfterDiscount) {
        this.totalAfterDiscount = totalAfterDiscount;
    }

    public String getTaxes() {
        // Only null is replaced here, so an empty string from the JSON stays "".
        if (taxes==null) taxes ="";
        return taxes;
    }

    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }

    public String getTaxTotal() {
        // Tax total defaults to "0.00" for null or empty, while taxGroup, taxDetails and taxable
        // below default to "" for null only.
        if(taxTotal==null || taxTotal.isEmpty())
            taxTotal ="0.00";
        return taxTotal;
    }

    public void setTaxTotal(String taxTotal) {
        this.taxTotal = taxTotal;
    }

    public String getTaxGroup() {
        if (taxGroup == null) taxGroup="";
        return taxGroup;
    }

    public void setTaxGroup(String taxGroup) {
        this.taxGroup = taxGroup;
    }

    public String getTaxDetails() {
        if (taxDetails ==null) taxDetails ="";
        return taxDetails;
    }

    public void setTaxDetails(String taxDetails) {
        this.taxDetails = taxDetails;
    }

    public String getTaxable() {
        if (taxable == null) taxable ="";
        return taxable;
    }

    public void setTaxable(String taxable) {
        this.taxable = taxable;
    }

    public String getGrandTotal() {
        // The grand total is taken as stored; it is not recomputed from the other amounts here.
        if(grandTotal==null || grandTotal.isEmpty() ) {
            grandTotal = "0.00";
        }
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getDescription() {
        if (description == null) description = "";
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTermsAndConditions() {
        if(termsAndConditions == null) termsAndConditions ="";
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public String getSubscriptionBased() {
        // The subscription fields default only on null, to "", so an empty value stays empty and
        // is not turned into a number.
        if (subscriptionBased == null) subscriptionBased = "";
        return subscriptionBased;
    }

    public void setSubscriptionBased(String subscriptionBased) {
        this.subscriptionBased = subscriptionBased;
    }

    public String getSubscriptionQuantity() {
        if (subscriptionQuantity == null) subscriptionQuantity = "";
        return subscriptionQuantity;
    }

    public void setSubscriptionQuantity(String subscriptionQuantity) {
        this.subscriptionQuantity = subscriptionQuantity;
    }

    public String getSubscriptionPeriod() {
        if (subscriptionPeriod == null) subscriptionPeriod ="";
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public Boolean getOptional() {
        // No default is applied, so this can return null, unlike most other getters.
        return optional;
    }

    public void setOptional(Boolean optional) {
        this.optional = optional;
    }

    public int getProductPosition() {
        return productPosition;
    }

    public void setProductPosition(int productPosition) {
        this.productPosition = productPosition;
    }

    public String getTotalSubscriptionAmount() {
        // Null or "" gives "0.00". The setter below stores "" for null, so
        // setTotalSubscriptionAmount(null) followed by this getter returns "0.00".
        if (this.totalSubscriptionAmount==null || totalSubscriptionAmount.isEmpty())
            totalSubscriptionAmount = "0.00";
        return totalSubscriptionAmount;
    }

    public void setTotalSubscriptionAmount(String totalSubscriptionAmount) {
        // Null is stored as "", which the getter above then reports as "0.00".
        this.totalSubscriptionAmount = (totalSubscriptionAmount==null) ? "" : totalSubscriptionAmount;
    }

    public String getMarginPercentage() {
        // Null or empty becomes "00.0", the same default the setter uses for null.
        if (this.marginPercentage==null || marginPercentage.isEmpty())
            marginPercentage = "00.0";
        return marginPercentage;
    }

    public void setMarginPercentage(String marginPercentage) {
         // Null is stored straight away as "00.0", so getter and setter give the same value for a
         // missing percentage.
         this.marginPercentage = (marginPercentage==null) ? "00.0" : marginPercentage;
    }

    public String getMarginPrice() {
        // Null or empty gives "00.0"; setMarginPrice(null) stores "", and this getter then turns
        // it into "00.0".
        if (this.marginPrice==null || marginPrice.isEmpty())
            marginPrice = "00.0";
        return marginPrice;
    }

    public void setMarginPrice(String margin_price) {
        this.marginPrice = (margin_price==null) ? "" : margin_price;
    }

    public String getTotalTP() {
        // Replaces both null and "" with "", so in effect only null changes and an empty total TP
        // stays empty rather than becoming a number.
        if (this.totalTP==null || totalTP.isEmpty())
            totalTP = "";
        return totalTP;
    }

    public void setTotalTP(String totalTP) {
        // Null is stored as "", which matches what getTotalTP returns for a missing value.
        this.totalTP = (totalTP==null) ? "" : totalTP;
    }

    public String getTotalMargin() {
        // Same as getTotalTP: the result is never null, but it can be "", so a caller that parses
        // it must handle the empty string.
        if (this.totalMargin==null || totalMargin.isEmpty())
            totalMargin = "";
        return totalMargin;
    }

    public void setTotalMargin(String totalMargin) {
        // Null is stored as "", so getTotalMargin returns "" for it as well.
        this.totalMargin = (totalMargin==null) ? "" : totalMargin;
    }
}
