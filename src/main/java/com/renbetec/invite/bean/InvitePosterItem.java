package com.renbetec.invite.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * A share poster: its picture URL and title.
 */
@Data
public class InvitePosterItem implements Serializable {
    private String img;
    private String title;
}
