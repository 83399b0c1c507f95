/*
 * Declares the calls only; how each is answered is left to an implementation. Every call except
 * executeAdapterEmcCommand names its target device by SGTIN, and executeAdapterEmcCommand takes an
 * EMC command and its data with no device.
 */
package de.eq3.cbcs.legacy.bidcos.rpc;

/** The legacy service calls for production and service of HmIP devices. */
public interface IExtendedServiceApi {

    void setServiceInstallMode(String sgtin, String key);

    String setTestStep(String sgtin, int testStep, String testStepData);

    int setTestState(String sgtin, int testState);

    int getTestState(String sgtin);

    void sendEmcCommand(String sgtin, int emcCommand);

    void sendEmcData(String sgtin, String emcData);

    void executeAdapterEmcCommand(int emcCommand, String emcData);

    String getMasterKeyData(String sgtin, int indexA, int indexB);

    String getLocalKeyData(String sgtin, int indexA, int indexC);

    boolean updateFirmware(String sgtin);
}
