/*
 * The energy request as the wall plug dialog names it: the same request as EnergyRequest, served
 * by the same handler.
 */
package com.ralmefen.dispatch.requests;

import com.ralmefen.dispatch.request.EnergyRequest;

public class ConsumptionRequest extends EnergyRequest {

    public ConsumptionRequest(Type type, Integer[] ids) {
        super(type, ids);
    }
}
