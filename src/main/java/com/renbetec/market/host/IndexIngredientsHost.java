package com.renbetec.market.host;

/**
 * A screen that loads the index ingredients its ingredients tab shows.
 */
public interface IndexIngredientsHost {
    void reloadIngredients();
}
