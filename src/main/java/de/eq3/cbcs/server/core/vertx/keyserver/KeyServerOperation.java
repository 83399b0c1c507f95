/*
 * Sends the inclusion data of a device joining an access point to a remote key server over HTTP,
 * with TLS on by default, and reports the answer to an observer. execute serializes the byte
 * arrays as hex strings into one JSON object, opens a fresh Vert.x HttpClient configured from
 * ServiceProperties, and POSTs the JSON to /ccm/gateway. ReplyHandler is an Observable that wraps
 * either the parsed reply or an error JSON, together with the request DTO, in a
 * KeyServerReplyAndInclusionDataContainer and notifies its observers. Each notification from a
 * ReplyHandler also closes the client that served it.
 */
package de.eq3.cbcs.server.core.vertx.keyserver;

import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpClientRequest;
import io.vertx.core.http.HttpClientResponse;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;

import java.util.Observable;
import java.util.Observer;

/**
 * A single instance keeps the last request DTO in a field; each request's ReplyHandler takes the
 * DTO from there when it is created, so a reply stays paired with its own request even if execute
 * runs again before that reply comes back.
 */
public class KeyServerOperation implements KeyServerInterfaceDefinition {

  // Logger
  static IEQ3Logger logger = EQ3LoggerFactory.getLogger(KeyServerOperation.class);

  /**
   * Used only to create one HttpClient per execute call.
   */
  private Vertx vertx;

  /**
   * Receives the reply or error containers; it is registered on each ReplyHandler rather than
   * called directly here.
   */
  private Observer observer;

  private InclusionKeyServerRequestDTO requestDTO;

  /**
   * Initialize a new instance
   *
   * @param vertxInstance
   * @param observer
   */
  public KeyServerOperation(Vertx vertxInstance, Observer observer) {
    vertx = vertxInstance;
    this.observer = observer;
  }

  @Override
  public void execute(int protocolVersion,
      String accessPointID,
      byte[] accessPointNonce,
      byte[] joiningDeviceID,
      byte[] joiningDeviceNonce,
      byte[] joiningDeviceMIC,
      byte[] networkKeyEncrypted,
      byte[] networkKeyMIC,
      int firmwareVersion,
      InclusionKeyServerRequestDTO requestDTO) {
    // Passes null for both authentication arrays. Those arrays are only read when protocolVersion
    // is not 1, so with protocol version 1 they are never touched.
    execute(protocolVersion,
        accessPointID,
        accessPointNonce,
        joiningDeviceID,
        joiningDeviceNonce,
        joiningDeviceMIC,
        networkKeyEncrypted,
        networkKeyMIC,
        firmwareVersion,
        requestDTO,
        null,
        null);
  }

  @Override
  public void execute(int protocolVersion,
      String accessPointID,
      byte[] accessPointNonce,
      byte[] joiningDeviceID,
      byte[] joiningDeviceNonce,
      byte[] joiningDeviceMIC,
      byte[] networkKeyEncrypted,
      byte[] networkKeyMIC,
      int firmwareVersion,
      InclusionKeyServerRequestDTO requestDTO,
      byte[] joiningDeviceAuthentication,
      byte[] accessPointAuthentication) {

    // Stored for this request's ReplyHandler, which attaches it to every container sent to the
    // observer, both on success and on error.
    this.requestDTO = requestDTO;

    // Byte arrays go out as hex strings through ByteArrayUtils.getHexString, while protocolVersion
    // and firmwareVersion stay JSON numbers.
    JsonObject keyServerCommunicationObject = new JsonObject();
    keyServerCommunicationObject.put("protocolVersion", protocolVersion);
    keyServerCommunicationObject.put("accessPointID", accessPointID);
    keyServerCommunicationObject.put("accessPointNonce",
        ByteArrayUtils.getHexString(accessPointNonce));
    keyServerCommunicationObject.put("joiningDeviceID", ByteArrayUtils.getHexString(joiningDeviceID));
    keyServerCommunicationObject.put("joiningDeviceNonce",
        ByteArrayUtils.getHexString(joiningDeviceNonce));
    keyServerCommunicationObject.put("joiningDeviceMIC", ByteArrayUtils.getHexString(joiningDeviceMIC));
    keyServerCommunicationObject.put("networkKeyEncrypted",
        ByteArrayUtils.getHexString(networkKeyEncrypted));
    keyServerCommunicationObject.put("networkKeyMIC", ByteArrayUtils.getHexString(networkKeyMIC));
    keyServerCommunicationObject.put("joiningDeviceFirmwareVersion", firmwareVersion);
    // authentication data is only sent for protocol versions other than 1
    if (protocolVersion != 1) {
      keyServerCommunicationObject.put("joiningDeviceAuthenticationData",
          ByteArrayUtils.getHexString(joiningDeviceAuthentication));
      keyServerCommunicationObject.put("accessPointAuthenticationData",
          ByteArrayUtils.getHexString(accessPointAuthentication));
    }
    // Host, port and TLS come from ServiceProperties, with TLS on and port 8443 as defaults. The
    // request below names only a path, so these defaults decide where it goes.
    HttpClientOptions clientOptions = new HttpClientOptions();
    clientOptions.setSsl(ServiceProperties.getBool("KeyServer.Gateway.SSL.Enabled",
        true));
    clientOptions.setDefaultHost(ServiceProperties.get("KeyServer.Gateway.URL",
        "keygateway.example"));
    clientOptions
      .setDefaultPort(ServiceProperties.getInt("KeyServer.Gateway.Port",
          8443));

    // A new client per call, owned by this request; it is closed when its ReplyHandler notifies,
    // or in the catch block below.
    HttpClient httpClient = vertx.createHttpClient(clientOptions);
    try {
      // Must be constructed after this.requestDTO is assigned above, because its field copies the
      // DTO at construction time.
      ReplyHandler replyHandler = new ReplyHandler(observer);
      // The client is closed once the reply or the error has reached the handler.
      replyHandler.addObserver((observable, container) -> httpClient.close());

      // Send Request
      httpClient.request(HttpMethod.POST,
          "/ccm/gateway",
          asyncRequestResult -> {
            // Runs asynchronously once the request could or could not be opened; on failure no
            // response callback will follow.
            if (asyncRequestResult.succeeded()) {
              HttpClientRequest request = asyncRequestResult.result();

              // The whole JSON is encoded into one buffer and sent with chunked transfer encoding,
              // so no Content-Length is set.
              Buffer writeBuffer = Buffer.buffer();
              writeBuffer.appendString(keyServerCommunicationObject.encode());

              request.setChunked(true);

              // Receive Response
              request.send(writeBuffer, asyncResponseResult -> {
                if (asyncResponseResult.succeeded()) {
                  HttpClientResponse resp = asyncResponseResult.result();

                  logger.debug("AP {}: received response from Frontend Server (jdID {})",
                      requestDTO.getAccessPointId(),
                      ByteArrayUtils.getHexString(requestDTO.getJoiningDeviceSgtin()));

                  // Any status other than 200 skips the body and reports an error container
                  // instead. For example, a 503 reply gives {"error":"HTTP 503"}.
                  if (resp.statusCode() != HttpResponseStatus.OK.code()) {
                    logger.warn(
                        "AP {}: Frontend Server responded with HTTP Status {}, ignore response",
                        requestDTO.getAccessPointId(),
                        HttpResponseStatus.valueOf(resp.statusCode()));

                    replyHandler.handleError("HTTP " + resp.statusCode());
                  } else {// Success
                    resp.bodyHandler(replyHandler);// use ReplyHandler as Vert.x Handler
                  }
                } else {
                  // Response exception
                  handleError(requestDTO.getAccessPointId(),
                      replyHandler,
                      asyncResponseResult.cause());
                }
              });

              // Logged right after send is issued, so it can appear before the response log above.
              logger.debug("AP {}: send data to Frontend Server (jdID {}) at {}:{}",
                  accessPointID,
                  ByteArrayUtils.getHexString(joiningDeviceID),
                  clientOptions.getDefaultHost(),
                  clientOptions.getDefaultPort());

            } else {
              // Request exception
              handleError(requestDTO.getAccessPointId(), replyHandler, asyncRequestResult.cause());
            }
          });
    } catch (RuntimeException e) {
      // Covers exceptions thrown synchronously while creating the handler or starting the request.
      // In those cases no asynchronous callback would close the client.
      httpClient.close();
      throw e;
    }
  }

  /**
   * Handle (communication) errors
   *
   * @param accessPointId
   * @param replyHandler
   * @param throwable
   */
  private void handleError(String accessPointId, ReplyHandler replyHandler, Throwable throwable) {
    // The full throwable goes only to the log, and observers get just its simple class name. For
    // example, a java.net.ConnectException becomes {"error":"ConnectException"}.
    logger.warn("AP " + accessPointId + ": Exception while communicating to Frontend Server:",
        throwable);

    replyHandler.handleError(throwable.getClass().getSimpleName());
  }

  /**
   * Handle HTTP response
   *
   */
  @SuppressWarnings("javadoc")
  class ReplyHandler extends Observable implements Handler<Buffer> {

    private final InclusionKeyServerRequestDTO requestDTO = KeyServerOperation.this.requestDTO;

    /**
     * Initialize a new instance and add the given observer
     *
     * @param observer
     */
    public ReplyHandler(Observer observer) {
      // The caller's observer is added here, and execute then adds a second observer that closes
      // the HTTP client.
      addObserver(observer);
    }

    @Override
    public void handle(Buffer data) {
      // Handle response:
      JsonObject keyServerReply = new JsonObject(new String(data.getBytes()));

      // The body was decoded with the platform default charset and parsed just above; a body that
      // is not a JSON object throws there, so no container is built.
      KeyServerReplyAndInclusionDataContainer container =
          new KeyServerReplyAndInclusionDataContainer(keyServerReply, requestDTO);
      // Observable only notifies when it is marked changed, so setChanged must come first;
      // notifyObservers clears the mark again.
      setChanged();
      notifyObservers(container);
    }

    /**
     * Handle (communication) errors by sending a container with the error cause to the observers
     *
     * @param errorCause
     */
    public void handleError(String errorCause) {
      // Error replies carry a single "error" key holding the cause text, so observers receive the
      // same container type as on success and tell the cases apart by that key.
      JsonObject keyServerReply = new JsonObject();
      keyServerReply.put("error", errorCause);

      KeyServerReplyAndInclusionDataContainer container =
          new KeyServerReplyAndInclusionDataContainer(keyServerReply, requestDTO);
      setChanged();
      notifyObservers(container);
    }
  }

}
