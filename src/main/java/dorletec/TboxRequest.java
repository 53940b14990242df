package dorletec;

/** A request to the car's BLE unit (the T-box), named by the no-response timeout. */
public class TboxRequest {
}
