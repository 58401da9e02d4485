package com.renbetec.market.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The index's composition: the pairs it holds with their weights.
 */
@Data
public class IndexDetail implements Serializable {
    private static final long serialVersionUID = -1148003621733569160L;
    private List<IndexIngredient> ingredients;
}
