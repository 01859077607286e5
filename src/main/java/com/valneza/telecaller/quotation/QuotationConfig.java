/*
 * Holds quotation settings that Gson reads from JSON, with each @SerializedName naming the JSON
 * key its field comes from. The top-level object groups six nested holders: a numbering prefix,
 * line-item display flags, number-format pieces, reset rules, terms text, and tax and discount
 * choices. Gson writes fields directly instead of calling setters, so a missing key leaves a field
 * null, or false for a primitive boolean. The getters in TermsAndConditions, TaxesAndDiscounts and
 * most of LineItemConfig turn such a null into "" and store that "" back in the field. The
 * remaining getters return the raw value, and no code here interprets any of the strings.
 */
package com.valneza.telecaller.quotation;

import com.google.gson.annotations.SerializedName;

public class QuotationConfig
{

	/**
	 * The nested Number type declared below shadows java.lang.Number everywhere inside
	 * QuotationConfig, so this field and its accessors use the nested holder, and code here that
	 * needs the JDK type must write java.lang.Number.
	 */
	@SerializedName("number")
	private Number number;

	/**
	 * Like the other nested groups, this stays null when its JSON key is absent, and the top-level
	 * getters do not substitute an empty object, so callers must check before reading any flag.
	 */
	@SerializedName("lineItemConfig")
	private LineItemConfig lineItemConfig;

	@SerializedName("format")
	private Format format;

	@SerializedName("reset")
	private Reset reset;

	/**
	 * The keys here are snake_case while "lineItemConfig" above is camelCase, and Gson matches
	 * each key exactly, so a key sent in another spelling leaves the field null.
	 */
	@SerializedName("terms_and_conditions")
	private TermsAndConditions termsAndConditions;

	@SerializedName("taxes_and_discounts")
	private TaxesAndDiscounts taxesAndDiscounts;

	public TermsAndConditions getTermsAndConditions() {
		return termsAndConditions;
	}

	public void setTermsAndConditions(TermsAndConditions termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}

	public void setNumber(Number number){
		this.number = number;
	}

	public Number getNumber(){
		return number;
	}

	public void setLineItemConfig(LineItemConfig lineItemConfig){
		this.lineItemConfig = lineItemConfig;
	}

	public LineItemConfig getLineItemConfig(){
		return lineItemConfig;
	}

	public void setFormat(Format format){
		this.format = format;
	}

	public Format getFormat(){
		return format;
	}

	public void setReset(Reset reset){
		this.reset = reset;
	}

	public Reset getReset(){
	 return reset;
	}

	public void setTaxesAndDiscounts(TaxesAndDiscounts taxesAndDiscounts){
		this.taxesAndDiscounts = taxesAndDiscounts;
	}

	public TaxesAndDiscounts getTaxesAndDiscounts(){
		return taxesAndDiscounts;
	}

	/**
	 * Two free-text terms whose getters never return null: a missing value comes back as "" and
	 * stays "" in the field after the first read.
	 */
	public static class TermsAndConditions
	{
		@SerializedName("read_only_term")
		private String readOnlyTerm;

		@SerializedName("read_only_payment_term")
		private String readOnlyPaymentTerm;

		public void setReadOnlyTerm(String readOnlyTerm) {
			// The setter applies the same null-to-"" rule as the getter, so a value set in code
			// and one parsed from JSON read back the same way.
			this.readOnlyTerm = (readOnlyTerm == null) ? "" : readOnlyTerm;
		}

		public String getReadOnlyTerm()
		{
			// Needed because Gson bypasses the setter, so without this check a missing
			// "read_only_term" key would reach callers as null. Writing "" into the field also
			// changes what Gson would serialise later, since by default it skips null fields but
			// writes empty strings.
			if (readOnlyTerm == null)
				readOnlyTerm = "";
			return readOnlyTerm;
		}

		public void setReadOnlyPaymentTerm(String readOnlyPaymentTerm) {
			this.readOnlyPaymentTerm = (readOnlyPaymentTerm == null) ? "" : readOnlyPaymentTerm;
		}

		public String getReadOnlyPaymentTerm()
		{
			if (readOnlyPaymentTerm == null)
				readOnlyPaymentTerm = "";
			return readOnlyPaymentTerm;
		}
	}

	/**
	 * Carries only the prefix text from "pre_digits", and its getter returns null when that key is
	 * absent, with no "" substitution.
	 */
	public static class Number
	{

		@SerializedName("pre_digits")
		private String preDigits;

		public void setPreDigits(String preDigits){
			this.preDigits = preDigits;
		}

		public String getPreDigits(){
			return preDigits;
		}
	}

	/**
	 * Per-column switches for quotation line items, each kept as the String sent in the JSON
	 * rather than as a boolean, so callers decide how to compare them. Every getter except the two
	 * HSN getters returns "" for a missing value.
	 */
	public static class LineItemConfig
	{

		@SerializedName("show_product_description")
		private String showProductDescription;

		/**
		 * The Java name differs from the JSON key: this value is read from "margin_calculation"
		 * and exposed through getShowMargin and setShowMargin.
		 */
		@SerializedName("margin_calculation")
		private String showMargin;

		@SerializedName("allow_duplicate_product")
		private String allowDuplicateProduct;

		@SerializedName("read_only_description")
		private String readOnlyDescription;

		@SerializedName("show_digital_signature")
		private String showDigitalSignature;

		@SerializedName("show_amount_in_words")
		private String showAmountInWords;

		@SerializedName("read_only_product_term")
		private String readOnlyProductTerm;

		@SerializedName("show_product_term")
		private String showProductTerm;

		@SerializedName("show_product_image")
		private String showProductImage;

		@SerializedName("show_product_partnumber")
		private String showProductPartnumber;

		@SerializedName("read_only_product_partnumber")
		private String readOnlyProductPartnumber;

		@SerializedName("show_product_category")
		private String showProductCategory;

		@SerializedName("read_only_product_category")
		private String readOnlyProductCategory;

		@SerializedName("show_product_extra_1")
		private String showProductExtra_1;

		@SerializedName("read_only_product_extra_1")
		private String readOnlyProductExtra_1;

		@SerializedName("show_product_extra_2")
		private String showProductExtra_2;

		@SerializedName("read_only_product_extra_2")
		private String readOnlyProductExtra_2;

		@SerializedName("show_product_barcode")
		private String showProductBarcode;

		@SerializedName("read_only_product_barcode")
		private String readOnlyProductBarcode;

		@SerializedName("show_hsn_code")
		private String showHSNCode;

		@SerializedName("read_only_hsn_code")
		private String readOnlyHSNcode;

		/**
		 * Unlike the other getters and setters of this class, the two HSN pairs store and return
		 * values unchanged, so null reaches callers when the JSON lacks "show_hsn_code" or
		 * "read_only_hsn_code".
		 */
		public String getShowHSNCode() {
			return showHSNCode;
		}

		public void setShowHSNCode(String showHSNCode) {
			this.showHSNCode = showHSNCode;
		}

		public String getReadOnlyHSNcode() {
			return readOnlyHSNcode;
		}

		public void setReadOnlyHSNcode(String readOnlyHSNcode) {
			this.readOnlyHSNcode = readOnlyHSNcode;
		}

		public void setShowDigitalSignature(String showDigitalSignature){
			this.showDigitalSignature = (showDigitalSignature == null) ? "" : showDigitalSignature;
		}

		public String getShowDigitalSignature()
		{
			// Same lazy rule as the other getters: the first read replaces a null left by Gson
			// with "", so callers can call equals on the result without a null check.
			if (showDigitalSignature == null)
				showDigitalSignature = "";
			return showDigitalSignature;
		}

		public void setReadOnlyDescription(String readOnlyDescription) {
			this.readOnlyDescription = (readOnlyDescription == null) ? "" : readOnlyDescription;
		}

		public String getReadOnlyDescription()
		{
			if (readOnlyDescription == null)
				readOnlyDescription = "";
			return readOnlyDescription;
		}

		public void setShowProductDescription(String showProductDescription) {
			this.showProductDescription = (showProductDescription == null) ? "" : showProductDescription;
		}

		public String getShowProductDescription()
		{
			if (showProductDescription == null)
				showProductDescription = "";
			return showProductDescription;
		}

		public void setAllowDuplicateProduct(String allowDuplicateProduct){
			this.allowDuplicateProduct = (allowDuplicateProduct == null) ? "" : allowDuplicateProduct;
		}

		public String getAllowDuplicateProduct(){
			if (allowDuplicateProduct == null)
				allowDuplicateProduct = "";
			return allowDuplicateProduct;
		}

		public void setShowAmountInWords(String showAmountInWords){
			this.showAmountInWords = (showAmountInWords == null) ? "" : showAmountInWords;
		}

		public String getShowAmountInWords(){
			if (showAmountInWords == null)
				showAmountInWords = "";
			return showAmountInWords;
		}

		public void setShowProductTerm(String showProductTerm){
			this.showProductTerm = (showProductTerm == null) ? "" : showProductTerm;
		}

		public String getShowProductTerm(){
			if (showProductTerm == null)
				showProductTerm = "";
			return showProductTerm;
		}

		public void setShowProductImage(String showProductImage){
			this.showProductImage = (showProductImage == null) ? "" : showProductImage;
		}

		public String getShowProductImage()
		{
			if (showProductImage == null)
				showProductImage = "";
			return showProductImage;
		}

		public void setReadOnlyProductTerm(String readOnlyProductTerm) {
			this.readOnlyProductTerm = (readOnlyProductTerm == null) ? "" : readOnlyProductTerm;
		}

		public String getReadOnlyProductTerm()
		{
			if (readOnlyProductTerm == null)
				readOnlyProductTerm = "";
			return readOnlyProductTerm;
		}

		/**
		 * Reads the value parsed from "margin_calculation" and applies the same null-to-"" rule as
		 * the other flags.
		 */
		public String getShowMargin() {
			if (showMargin == null)
				showMargin = "";
			return showMargin;
		}

		public void setShowMargin(String showMargin) {
			this.showMargin = (showMargin == null) ? "" : showMargin;
		}

		public String getShowProductPartnumber() {
			if (showProductPartnumber == null)
				showProductPartnumber = "";
			return showProductPartnumber;
		}

		public void setShowProductPartnumber(String showProductPartnumber) {
			this.showProductPartnumber = (showProductPartnumber == null) ? "" : showProductPartnumber;
		}

		public String getReadOnlyProductPartnumber() {
			if (readOnlyProductPartnumber == null)
				readOnlyProductPartnumber = "";
			return readOnlyProductPartnumber;
		}

		public void setReadOnlyProductPartnumber(String readOnlyProductPartnumber) {
			this.readOnlyProductPartnumber = (readOnlyProductPartnumber == null) ? "" : readOnlyProductPartnumber;
		}

		public String getShowProductCategory() {
			if (showProductCategory == null)
				showProductCategory = "";
			return showProductCategory;
		}

		public void setShowProductCategory(String showProductCategory) {
			this.showProductCategory = (showProductCategory == null) ? "" : showProductCategory;
		}

		public String getReadOnlyProductCategory() {
			if (readOnlyProductCategory == null)
				readOnlyProductCategory = "";
			return readOnlyProductCategory;
		}

		public void setReadOnlyProductCategory(String readOnlyProductCategory) {
			this.readOnlyProductCategory = (readOnlyProductCategory == null) ? "" : readOnlyProductCategory;
		}

		public String getShowProductExtra_1() {
			if (showProductExtra_1 == null)
				showProductExtra_1 = "";
			return showProductExtra_1;
		}

		public void setShowProductExtra_1(String showProductExtra_1) {
			this.showProductExtra_1 = (showProductExtra_1 == null) ? "" : showProductExtra_1;
		}

		public String getReadOnlyProductExtra_1() {
			if (readOnlyProductExtra_1 == null)
				readOnlyProductExtra_1 = "";
			return readOnlyProductExtra_1;
		}

		public void setReadOnlyProductExtra_1(String readOnlyProductExtra_1) {
			this.readOnlyProductExtra_1 = (readOnlyProductExtra_1 == null) ? "" : readOnlyProductExtra_1;
		}

		public String getShowProductExtra_2() {
			if (showProductExtra_2 == null)
				showProductExtra_2 = "";
			return showProductExtra_2;
		}

		public void setShowProductExtra_2(String showProductExtra_2) {
			this.showProductExtra_2 = (showProductExtra_2 == null) ? "" : showProductExtra_2;
		}

		public String getReadOnlyProductExtra_2() {
			if (readOnlyProductExtra_2 == null)
				readOnlyProductExtra_2 = "";
			return readOnlyProductExtra_2;
		}

		public void setReadOnlyProductExtra_2(String readOnlyProductExtra_2) {
			this.readOnlyProductExtra_2 = (readOnlyProductExtra_2 == null) ? "" : readOnlyProductExtra_2;
		}

		public String getShowProductBarcode() {
			if (showProductBarcode == null)
				showProductBarcode = "";
			return showProductBarcode;
		}

		public void setShowProductBarcode(String showProductBarcode) {
			this.showProductBarcode = (showProductBarcode == null) ? "" : showProductBarcode;
		}

		public String getReadOnlyProductBarcode() {
			if (readOnlyProductBarcode == null)
				readOnlyProductBarcode = "";
			return readOnlyProductBarcode;
		}

		public void setReadOnlyProductBarcode(String readOnlyProductBarcode) {
			this.readOnlyProductBarcode = (readOnlyProductBarcode == null) ? "" : readOnlyProductBarcode;
		}
	}

	/**
	 * Stores the date, number, text, separator and revision pieces from the format object without
	 * joining or checking them. Each getter returns null for a key the JSON did not send.
	 */
	public static class Format
	{

		@SerializedName("date")
		private String date;

		/**
		 * This "number" key sits inside the format object and holds a String, separate from the
		 * top-level "number" key that maps to the nested Number holder.
		 */
		@SerializedName("number")
		private String number;

		@SerializedName("sep_1")
		private String sep1;

		@SerializedName("sep_2")
		private String sep2;

		@SerializedName("text_1")
		private String text1;

		@SerializedName("sep_3")
		private String sep3;

		@SerializedName("revision_sep")
		private String revisionSep;

		@SerializedName("sep_4")
		private String sep4;

		@SerializedName("text_2")
		private String text2;

		/**
		 * A primitive boolean, so an absent "branch" key leaves it false, and false cannot tell a
		 * switched-off setting from one that was never sent.
		 */
		@SerializedName("branch")
		private boolean branch;

		@SerializedName("revision")
		private String revision;

		public void setDate(String date){
			this.date = date;
		}

		public String getDate(){
			return date;
		}

		public void setNumber(String number){
			this.number = number;
		}

		public String getNumber(){
			return number;
		}

		public void setSep1(String sep1){
			this.sep1 = sep1;
		}

		public String getSep1(){
			return sep1;
		}

		public void setSep2(String sep2){
			this.sep2 = sep2;
		}

		public String getSep2(){
			return sep2;
		}

		public void setText1(String text1){
			this.text1 = text1;
		}

		public String getText1(){
			return text1;
		}

		public void setSep3(String sep3){
			this.sep3 = sep3;
		}

		public String getSep3(){
			return sep3;
		}

		public void setRevisionSep(String revisionSep){
			this.revisionSep = revisionSep;
		}

		public String getRevisionSep(){
			return revisionSep;
		}

		public void setSep4(String sep4){
			this.sep4 = sep4;
		}

		public String getSep4(){
			return sep4;
		}

		public void setText2(String text2){
			this.text2 = text2;
		}

		public String getText2(){
			return text2;
		}

		public void setBranch(boolean branch){
			this.branch = branch;
		}

		public boolean isBranch(){
			return branch;
		}

		public void setRevision(String revision){
			this.revision = revision;
		}

		public String getRevision(){
			return revision;
		}
	}

	/**
	 * Two String settings that come back null when absent, plus a primitive boolean that defaults
	 * to false.
	 */
	public static class Reset
	{

		@SerializedName("quotation_no_reset_yearly")
		private String quotationNoResetYearly;

		@SerializedName("quotation_reset_no")
		private String quotationResetNo;

		/**
		 * As with Format.branch, an absent key and an explicit false give the same value.
		 */
		@SerializedName("branch_wise_reset")
		private boolean branchWiseReset;

		public void setBranchWiseReset(boolean branchWiseReset){
			this.branchWiseReset = branchWiseReset;
		}

		public boolean isBranchWiseReset(){
			return branchWiseReset;
		}

		public void setQuotationNoResetYearly(String quotationNoResetYearly){
			this.quotationNoResetYearly = quotationNoResetYearly;
		}

		public String getQuotationNoResetYearly(){
			return quotationNoResetYearly;
		}

		public void setQuotationResetNo(String quotationResetNo){
			this.quotationResetNo = quotationResetNo;
		}

		public String getQuotationResetNo(){
			return quotationResetNo;
		}
	}

	/**
	 * Three choice strings normalised to "" exactly as in TermsAndConditions, so every getter here
	 * returns a non-null String.
	 */
	public static class TaxesAndDiscounts
	{
		@SerializedName("discount_type")
		private String discountType;

		@SerializedName("apply_discount_on")
		private String applyDiscountOn;

		@SerializedName("apply_tax_on")
		private String applyTaxOn;

		public void setApplyDiscountOn(String applyDiscountOn) {
			this.applyDiscountOn = (applyDiscountOn == null) ? "" : applyDiscountOn;
		}

		public String getApplyDiscountOn()
		{
			if (applyDiscountOn == null)
				applyDiscountOn = "";
			return applyDiscountOn;
		}

		public void setApplyTaxOn(String applyTaxOn) {
			this.applyTaxOn = (applyTaxOn == null) ? "" : applyTaxOn;
		}

		public String getApplyTaxOn()
		{
			if (applyTaxOn == null)
				applyTaxOn = "";
			return applyTaxOn;
		}

		public void setDiscountType(String discountType) {
			this.discountType = (discountType == null) ? "" : discountType;
		}

		public String getDiscountType()
		{
			if (discountType == null)
				discountType = "";
			return discountType;
		}
	}
}
