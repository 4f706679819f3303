/*
 * Callback contract that hands an implementer a ShopMenuResponseModel together with an int command
 * value.
 */
package com.belrevel.malasong.listener;

import com.belrevel.malasong.model.ShopMenuResponseModel;

public interface FoodBuyDataListener {
    void refreshFoodBuyData(ShopMenuResponseModel shopMenuResponseModel, int cmd);
}
