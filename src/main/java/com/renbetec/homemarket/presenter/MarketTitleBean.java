/*
 * Serializable name-and-type pair; Lombok @Data supplies its accessors, equals, hashCode and
 * toString.
 */
package com.renbetec.homemarket.presenter;

import java.io.Serializable;

import lombok.Data;

@Data public class MarketTitleBean implements Serializable {

  public static final String TYPE_CUS = "type_cus";
  public static final String TYPE_COM = "type_com";
  String name;
  String type;
}
