/*
 * Holds one session's token strings. Lombok generates getters for all seven fields, value-based
 * equals, hashCode and toString, and setters for only four of them.
 */
package com.renbetec.login.usercenter.token;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class UserToken {
    private String token;
    private String authToken;
    @Setter
    private String ticket;
    @Setter
    private String proToken;
    private String phpToken;
    @Setter
    private String ucToken;
    @Setter
    private String hbcToken;
}
