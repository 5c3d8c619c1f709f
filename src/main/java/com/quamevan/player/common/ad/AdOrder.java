package com.quamevan.player.common.ad;

import java.util.List;

/**
 * The order in which the ad providers are tried (the answer of v1/player/adc): each entry names a
 * provider of AdManager.adMap.
 */
public class AdOrder {
    List<OrderInfo> order;

    public List<OrderInfo> getOrder() {
        return order;
    }
}
