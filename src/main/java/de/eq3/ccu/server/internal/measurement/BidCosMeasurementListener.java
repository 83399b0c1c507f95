/*
 * Registers with the dispatcher on construction and stores each numeric event value as a double
 * under its address and value key.
 */
package de.eq3.ccu.server.internal.measurement;

import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.bidcos.dispatcher.IBidCosEventListener;
import de.eq3.lib.measurement.MeasurementService;

/**
 * Hands the numeric values that the interfaces report to the measurement.
 */
public class BidCosMeasurementListener implements IBidCosEventListener {

    private final MeasurementService measurementService;

    public BidCosMeasurementListener(MeasurementService measurementService, BidCosRpcDispatcher dispatcher) {
        this.measurementService = measurementService;
        dispatcher.addEventListener(this);
    }

    @Override
    public void event(String interfaceId, String address, String valueKey, Object value) {
        // Non-numbers such as booleans and strings are dropped; an Integer 21 is stored as 21.0.
        if (value instanceof Number) {
            measurementService.storeValue(address, valueKey, ((Number) value).doubleValue());
        }
    }
}
