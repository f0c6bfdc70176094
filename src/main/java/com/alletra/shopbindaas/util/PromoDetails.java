/*
 * A plain holder for seven string properties of a promotion, each with a getter and setter and no
 * validation, so every field is null until it is set.
 */
package com.alletra.shopbindaas.util;

/**
 * POJO Class containing Details of Promotion
 */
public class PromoDetails {
	
	/**
	 * Read and written only through getPromoName and setPromoName.
	 */
	private String PromoName;
	private String promoUrl;
	private String promoCity;
	private String promoBusinessName;
	private String promoId;
	private String promoStatus;
	private String promoDesc;

	public String getPromoDesc() {
		return promoDesc;
	}
	public void setPromoDesc(String promoDesc) {
		this.promoDesc = promoDesc;
	}
	public String getPromoStatus() {
		return promoStatus;
	}
	public void setPromoStatus(String promoStatus) {
		this.promoStatus = promoStatus;
	}
	public String getPromoName() {
		return PromoName;
	}
	public void setPromoName(String promoName) {
		// Assigns the field without this., because the parameter name differs from the field name
		// in the case of its first letter.
		PromoName = promoName;
	}
	public String getPromoUrl() {
		return promoUrl;
	}
	public void setPromoUrl(String promoUrl) {
		this.promoUrl = promoUrl;
	}
	public String getPromoCity() {
		return promoCity;
	}
	public void setPromoCity(String promoCity) {
		this.promoCity = promoCity;
	}
	public String getPromoBusinessName() {
		return promoBusinessName;
	}
	public void setPromoBusinessName(String promoBusinessName) {
		this.promoBusinessName = promoBusinessName;
	}
	public String getPromoId() {
		return promoId;
	}
	public void setPromoId(String promoId) {
		this.promoId = promoId;
	}
	
	
}
