package com.alletra.shopbindaas;

/**
 * Texts shared by several screens.
 */
public class Constants {
	public static final String shareSubject = "ShopBindaas";
	public static final String shareMessage = "Find promotions and discounts near you with the ShopBindaas app.";
}
