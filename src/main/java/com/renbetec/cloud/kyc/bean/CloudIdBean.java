/*
 * Serializable holder of one boxed, nullable Long id, with Lombok accessors and equality.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@Data
public class CloudIdBean implements Serializable {

   Long id;
}
