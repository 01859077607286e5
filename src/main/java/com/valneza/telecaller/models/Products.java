/*
 * Holds one product record as strings, filled once through the constructor and read through
 * getters that replace null with a default. Each getter writes that default back into the field,
 * so after the first read the field stays non-null until a setter stores null again. Setters come
 * in two kinds: some turn null into an empty string at once, others store the argument unchanged
 * and leave the null to be replaced on the next read.
 */
package com.valneza.telecaller.models;

public class Products {

    /**
     * Every value, including prices and flags, is kept as text; nothing here parses or checks a
     * format.
     */
    private String productId, productName, type, category, manufacturer, part_number, terms_and_conditions, description, SubCategory,
            Taxable, Taxes, SubscriptionBased, productCode, UOM, UnitPrice, isfavorite, HSNSAC, Barcode, productExtra1, productExtra2;
    /**
     * Twenty arguments of the same type are matched by position only, so swapping two still
     * compiles but puts values in the wrong fields. product_code lands in productCode and
     * UnitOfMeasurement in UOM.
     */
    public Products(String ProductId, String productName, String type, String category, String manufacturer, String part_number,
                    String terms_and_conditions, String description, String SubCategory, String Taxable, String Taxes,
                    String SubscriptionBased,String product_code, String UnitOfMeasurement, String UnitPrice, String isfavorite,
                    String HSNSAC, String Barcode, String ProductExtra1, String ProductExtra2
    ) {

        // Values are stored as given, nulls included; defaults are applied only when a getter
        // runs.
        this.productId = ProductId;
        this.productName = productName;
        this.type = type;
        this.category = category;
        this.manufacturer = manufacturer;
        this.part_number = part_number;
        this.terms_and_conditions = terms_and_conditions;
        this.description = description;
        this.SubCategory = SubCategory;
        this.Taxable= Taxable;
        this.Taxes=Taxes;
        this.SubscriptionBased=SubscriptionBased;
        this.productCode= product_code;
        this.UOM= UnitOfMeasurement;
        this.UnitPrice= UnitPrice;
        this.isfavorite= isfavorite;
        this.HSNSAC= HSNSAC;
        this.Barcode= Barcode;
        this.productExtra1= ProductExtra1;
        this.productExtra2= ProductExtra2;

    }
    public String getProductId() {
        // A null id becomes "" and is kept, so getProductId never returns null.
        if (productId == null){
            productId = "";
        }
        return productId;
    }

    public void setProductId(String productId) {
        // Null is turned into "" here, so the field holds no null after this call.
        this.productId = productId == null ? "" : productId;
    }

    public String getProductName() {
        if (productName == null){
            productName = "";
        }
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName == null ? "" : productName;
    }

    public String getProductCode() {
        if (productCode == null){
            productCode = "";
        }
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode == null ? "" : productCode;
    }

    public String getTaxable() {
        if (Taxable == null){
            Taxable = "";
        }
        return Taxable;
    }

    /**
     * The argument is stored unchanged, so passing null leaves the field null; getTaxable then
     * returns "" and stores it.
     */
    public void setTaxable(String taxable) {
        if (Taxable == null){
            Taxable = "";
        }
        Taxable = taxable;
    }

    public String getTaxes() {
        if (Taxes == null){
            Taxes = "";
        }
        return Taxes;
    }

    /**
     * Same pattern as setTaxable: a null argument stays null until getTaxes replaces it with an
     * empty string.
     */
    public void setTaxes(String taxes) {
        if (Taxes == null){
            Taxes = "";
        }
        Taxes = taxes;
    }

    public String getSubscriptionBased() {
        if (SubscriptionBased == null){
            SubscriptionBased = "";
        }
        return SubscriptionBased;
    }

    public void setSubscriptionBased(String subscriptionBased) {
        if (SubscriptionBased == null){
            SubscriptionBased = "";
        }
        SubscriptionBased = subscriptionBased;
    }

    public String getSubCategory() {
        if (SubCategory == null){
            SubCategory = "";
        }
        return SubCategory;
    }

    public void setSubCategory(String subCategory) {
        if (SubCategory == null){
            SubCategory = "";
        }
        SubCategory = subCategory;
    }

    public String getHSNSAC() {
        if (HSNSAC == null){
            HSNSAC = "";
        }
        return HSNSAC;
    }

    public void setHSNSAC(String HSNSAC) {
        this.HSNSAC = HSNSAC == null ? "" : HSNSAC;
    }

    public String getBarcode() {
        if (Barcode == null){
            Barcode = "";
        }
        return Barcode;
    }

    /**
     * Barcode, like SubCategory and SubscriptionBased, keeps a null argument until its getter
     * runs.
     */
    public void setBarcode(String barcode) {
        if (Barcode == null){
            Barcode = "";
        }
        Barcode = barcode;
    }

    public String getUnitPrice() {
        // Both null and an empty string fall back to the text "00.0", which Double.parseDouble
        // reads as 0.0; the default is stored back into the field.
        if (UnitPrice == null || UnitPrice.isEmpty()){
            UnitPrice = "00.0";
        }
        return UnitPrice;
    }

    /**
     * Unlike the getter, this stores the argument as given, so an empty or null price only becomes
     * "00.0" on the next getUnitPrice call.
     */
    public void setUnitPrice(String unitPrice) {
        if (UnitPrice == null || UnitPrice.isEmpty()){
            UnitPrice = "00.0";
        }
        UnitPrice = unitPrice;
    }

    public String getUOM() {
        if (UOM == null){
            UOM = "";
        }
        return UOM;
    }

    public void setUOM(String UOM) {
        this.UOM = UOM == null ? "" : UOM;
    }

    /**
     * The favourite flag is a string, not a boolean; an unset value reads as "".
     */
    public String getIsfavorite() {
        if (isfavorite == null){
            isfavorite = "";
        }
        return isfavorite;
    }

    public void setIsfavorite(String isfavorite) {
        this.isfavorite = isfavorite == null ? "" : isfavorite;
    }

    public String getType() {
        if (type == null){
            type = "";
        }
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public String getCategory() {
        if (category == null){
            category = "";
        }
        return category;
    }

    public void setCategory(String category) {
        this.category = category == null ? "" : category;
    }

    public String getManufacturer() {
        if (manufacturer == null){
            manufacturer = "";
        }
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer == null ? "" : manufacturer;
    }

    public String getPart_number() {
        if (part_number == null){
            part_number = "";
        }
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number == null ? "" : part_number;
    }

    public String getTerms_and_conditions() {
        if (terms_and_conditions == null){
            terms_and_conditions = "";
        }
        return terms_and_conditions;
    }

    public void setTerms_and_conditions(String terms_and_conditions) {
        this.terms_and_conditions = terms_and_conditions == null ? "" : terms_and_conditions;
    }

    public String getDescription() {
        if (description == null){
            description = "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /**
     * Both extra fields follow the null-to-empty rule on get and on set.
     */
    public String getProductExtra1() {
        if (productExtra1 == null){
            productExtra1 = "";
        }
        return productExtra1;
    }

    public void setProductExtra1(String productExtra1) {
        this.productExtra1 = productExtra1 == null ? "" : productExtra1;
    }

    public String getProductExtra2() {
        if (productExtra2 == null){
            productExtra2 = "";
        }
        return productExtra2;
    }

    public void setProductExtra2(String productExtra2) {
        this.productExtra2 = productExtra2 == null ? "" : productExtra2;
    }
}
