/*
 * Stand-in for the LanreVan payment SDK's payment callback (com.lanrevan.pay.IPayCallback),
 * which no registry serves.
 */
package com.lanrevan.pay;

import java.io.Serializable;

public interface IPayCallback extends Serializable {
    void onFinished(BlueMessage bm);
}
