/*
 * Serializable holder for a product's name, price and id strings.
 */
package com.telronor.application.billing;

import java.io.Serializable;

public class SubscriptionProduct implements Serializable{

  public String name;
  public String price;
  public String id;
  
}
