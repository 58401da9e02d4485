package com.renbetec.entity;

/**
 * The cloud backend's answer about a new app version.
 */
public class CloudUpdateResponse extends UpdateResponse {
}
