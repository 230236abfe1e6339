package com.cydelor.shop.extension.model.resp;

/**
 * Answer of the shop's new-flag queries.
 */
public class ShopResourceNewHintResponse extends BaseResponseV1 {
}
