/*
 * Empty class with no fields or methods, so its instances carry nothing but their type.
 */
package com.renbetec.lock.bean;

public class PlaceholderBean {
}
