/*
 * Describes one selectable option by name, value and an int text, unselected by default.
 */
package com.renbetec.questionnaire.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class OptionsBean implements Serializable {
    private String name;
    private String value;
    private int text;
    private boolean selected = false;
}
