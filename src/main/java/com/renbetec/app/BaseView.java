package com.renbetec.app;

/**
 * View of screens that need only the base contract.
 */
public interface BaseView extends HuobiView {
}
