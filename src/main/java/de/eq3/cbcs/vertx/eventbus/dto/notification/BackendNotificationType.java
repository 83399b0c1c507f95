/*
 * Notification kinds are carried in JSON by constant name, so renaming a constant changes the wire
 * format.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

public enum BackendNotificationType
{
    CENTRAL_DEVICE_COMMAND,
    REPORT_DEVICE_TEST_RESULT,
    REPORT_DEVICE_TEST_STATE,
    RESPONSE_ACK,
    RESPONSE_NAK,
    PRODUCTION_TOOL_KEY_GENERATION
}
