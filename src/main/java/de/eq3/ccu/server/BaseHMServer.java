/*
 * Holds the shared startup steps for a Vert.x-based server that joins BidCoS RPC, virtual and
 * group devices, measurement and an HTTP API. A subclass implements initialize and calls the
 * protected steps in order. initializeVertxManager sets the Vertx instance, stageBaseWorker queues
 * workers, and initializeBasicVirtualDevicesBidCoS fills the dispatcher and group fields that the
 * device, measurement and HTTP steps read afterwards. The static serverConfiguration must be
 * assigned, by setConfig or directly by a subclass, before the constructor runs, because the
 * constructor and the later steps read it.
 */
package de.eq3.ccu.server;

import de.eq3.cbcs.util.EQ3LoggerOutputStream;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.eshbridge.HmESHBridge;
import de.eq3.ccu.groupdevice.service.BidCosDeviceEventHandler;
import de.eq3.ccu.groupdevice.service.BidCosGroupDefinitionProvider;
import de.eq3.ccu.groupdevice.service.BidCosGroupMemberProvider;
import de.eq3.ccu.groupdevice.service.GroupDeviceDispatcher;
import de.eq3.ccu.groupdevice.service.GroupDeviceHandler;
import de.eq3.ccu.server.internal.BasicAPIHttpVertxHandler;
import de.eq3.ccu.server.internal.CouplingRequestWorker;
import de.eq3.ccu.server.internal.DeviceFirmwareRequestWorker;
import de.eq3.ccu.server.internal.DiagramRequestWorker;
import de.eq3.ccu.server.internal.EnergyPriceRequestWorker;
import de.eq3.ccu.server.internal.GroupRequestWorker;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.server.internal.HMServerRouteMatcher;
import de.eq3.ccu.server.internal.RpcMessageHandler;
import de.eq3.ccu.server.internal.StorageRequestWorker;
import de.eq3.ccu.server.internal.measurement.BidCosMeasurementListener;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.rega.BackendWorker;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;
import de.eq3.ccu.virtualdevice.service.internal.rega.vertx.RegaClientWorker;
import de.eq3.lib.datalogging.rrd.RrdDatalogging;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.persistance.GroupConfigurationPersistenceFileSystem;
import de.eq3.lib.measurement.MeasurementService;
import de.eq3.lib.util.Eq3Logger;
import de.eq3.lib.util.PropertyHolder;
import de.eq3.lib.util.dynamics.GenericFactory;
import de.eq3.lib.webui.WebUiConfiguration;
import de.eq3.vertx.manager.management.VertxManager;

import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.JsonObject;

import java.io.PrintStream;
import java.io.Serializable;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;

public abstract class BaseHMServer
{

	protected static HMServerConfiguration serverConfiguration;

	protected Vertx vertx = null;

	protected BidCosRpcDispatcher dispatcher;

	protected BidCosGroupDefinitionProvider groupDefinitionProvider;

	protected VirtualDeviceHolder virtualDeviceHolder;
	protected VirtualDeviceHandlerRega virtualDeviceHandlerRega;
	protected GroupAdministrationService groupAdministrationService;
	protected GroupDeviceDispatcher groupDeviceDispatcher;
	protected GroupDeviceHandler groupDeviceHandler;
	protected BidCosGroupMemberProvider groupMemberProvider;

	protected static Eq3Logger log = new Eq3Logger(BaseHMServer.class);

	/**
	 * Initializes ServiceProperties only if no earlier call did, so properties that a caller
	 * already loaded from a specific file are kept.
	 */
	public BaseHMServer()
	{

		if (!ServiceProperties.isInitialized())
		{
			ServiceProperties.init();
		}

		// Boolean.parseBoolean accepts only "true" in any letter case; any other string, or null,
		// leaves the standard streams alone. Once redirected, System.out and System.err go to the
		// logger at INFO and ERROR for the rest of the JVM's life.
		if (Boolean.parseBoolean(serverConfiguration.getRedirectStdOutStdErrToLogger()))
		{
			System.setOut(new PrintStream(new EQ3LoggerOutputStream(EQ3LoggerOutputStream.LogLevel.INFO)));
			System.setErr(new PrintStream(new EQ3LoggerOutputStream(EQ3LoggerOutputStream.LogLevel.ERROR)));
			System.out.println("std.out and std.err redirection active");
		}

	}

	/**
	 * Loads the configuration from the given file, or from the standard file when the path is
	 * null. It then copies three of its values into the global PropertyHolder, where other code
	 * can read them by name. It must run before any instance is constructed.
	 */
	public static void setConfig(String configFilePath)
	{
		if (configFilePath != null)
		{
			serverConfiguration = (HMServerConfiguration) GenericFactory
					.createInstance(new Serializable[] { HMServerConfiguration.class, configFilePath });
		}
		else
		{
			// standard configuration file
			serverConfiguration = GenericFactory.createInstance(HMServerConfiguration.class);
		}

		// SetRegaIp property
		PropertyHolder.getInstance().setProperty("regaIp",
				serverConfiguration.getRegaIp());

		// SetMigrationMode
		PropertyHolder.getInstance().setProperty("apMigrationVersionLimit",
				serverConfiguration.getAccessPointMigrationVersionLimit());

		// Set Std.err/out to logger output;
		PropertyHolder.getInstance().setProperty("redirectStdOutStdErrToLogger",
				serverConfiguration.getRedirectStdOutStdErrToLogger());

	}

	protected abstract void initialize();

	protected VertxManager initializeVertxManager()
	{

		// A fresh VertxOptions is logged first, so the library defaults appear in the log before
		// two of them are overridden.
		final VertxOptions vertxOptions = new VertxOptions();
		log.info("Default MaxEventLoopExecuteTime: " + vertxOptions.getMaxEventLoopExecuteTime());
		log.info("Default BlockedThreadCheckInterval: " + vertxOptions.getBlockedThreadCheckInterval());
		log.info("Default MaxWorkerExecuteTime: " + vertxOptions.getMaxWorkerExecuteTime());
		log.info("Default EventLoopPoolSize: " + vertxOptions.getEventLoopPoolSize());
		// 200000000000 ns is 200 s, so worker code may block far longer than the default before
		// Vert.x reports it as blocked. The event-loop pool is fixed at 6 threads.
		vertxOptions.setMaxWorkerExecuteTime(200000000000L);
		vertxOptions.setEventLoopPoolSize(6);
		VertxManager vertxManager = new VertxManager(vertxOptions);
		// The stored Vertx instance is later passed to the Rega handler and to the HTTP and RPC
		// handlers, so this step must run before those.
		vertx = vertxManager.getVertxInstance();
		return vertxManager;

	}

	protected void stageBaseWorker(VertxManager vertxManager)
	{

		// Each worker is staged by class name with one instance in thread-pool mode. HMServer
		// calls performDeployments only after this staging.
		vertxManager.stage(BackendWorker.class.getName(), 1, VertxManager.THREADPOOL);
		vertxManager.stage(GroupRequestWorker.class.getName(), 1, VertxManager.THREADPOOL);
		vertxManager.stage(DiagramRequestWorker.class.getName(), 1, VertxManager.THREADPOOL);
		vertxManager.stage(StorageRequestWorker.class.getName(), 1, VertxManager.THREADPOOL);
		vertxManager.stage(DeviceFirmwareRequestWorker.class.getName(), 1, VertxManager.THREADPOOL);
		vertxManager.stage(EnergyPriceRequestWorker.class.getName(), 1, VertxManager.THREADPOOL);
		vertxManager.stage(CouplingRequestWorker.class.getName(), 1, VertxManager.THREADPOOL);
		vertxManager.stage(RegaClientWorker.class.getName(), 1, VertxManager.THREADPOOL);
		// The group persistence worker is the only one staged with a configuration object, which
		// carries the storage file path under groupStorageFilePath.
		final JsonObject groupConfigurationPersistenceWorker = new JsonObject();
		groupConfigurationPersistenceWorker.put("groupStorageFilePath",
				serverConfiguration.getGroupStorageFilePath());
		vertxManager.stage(GroupConfigurationPersistenceFileSystem.class.getName(), 1,
				groupConfigurationPersistenceWorker, VertxManager.THREADPOOL);

	}

	/**
	 * Builds the dispatcher and the group and virtual-device objects in dependency order and keeps
	 * them in fields for the later steps. The dispatcher must exist before the group dispatcher,
	 * the group handler and the member provider that take it, and vertx must already be set for
	 * the Rega handler. hmOnly is passed unchanged to that handler.
	 */
	protected void initializeBasicVirtualDevicesBidCoS(boolean hmOnly)
	{

		log.info("Read Configuration");
		WebUiConfiguration.getInstance().setTemplatePath(serverConfiguration.getPageTemplatePath());

		log.info("Create Bidcos Dispatcher");
		dispatcher = new BidCosRpcDispatcher(serverConfiguration.getInterfacesListPath(), "ISO-8859-1");
		log.info("InitBidCosCache");
		dispatcher.initBidCosCache();

		log.info("Create groupDefinitionProvider");
		groupDefinitionProvider = new BidCosGroupDefinitionProvider(serverConfiguration.getGroupDefinitionFilePath());

		log.info("Create VirtualDeviceHolder");
		virtualDeviceHolder = new VirtualDeviceHolder();

		log.info("Create VirtualDeviceHandlerRega");
		virtualDeviceHandlerRega = new VirtualDeviceHandlerRega(serverConfiguration, virtualDeviceHolder, vertx, hmOnly);

		log.info("Create GroupAdministrationService");
		groupAdministrationService = GroupAdministrationService.getInstance();

		log.info("Create GroupDeviceDispatcher");
		groupDeviceDispatcher = new GroupDeviceDispatcher(dispatcher, groupAdministrationService);
		virtualDeviceHolder.addEventListener(groupDeviceDispatcher);

		log.info("Create GroupDeviceHandler");
		groupDeviceHandler = new GroupDeviceHandler(dispatcher, virtualDeviceHandlerRega, groupDeviceDispatcher, virtualDeviceHolder);

		log.info("Create BidCosGroupMemberProvider");
		groupMemberProvider = new BidCosGroupMemberProvider(dispatcher);
		// The BidCoS event handler is wired in twice: it starts listening on the dispatcher, and
		// it is also added to the group device handler.
		BidCosDeviceEventHandler eventListenerForBidCosDevices = new BidCosDeviceEventHandler(groupAdministrationService, virtualDeviceHolder, groupDeviceHandler);
		eventListenerForBidCosDevices.startListen(dispatcher);
		groupDeviceHandler.addBidCosEventListener(eventListenerForBidCosDevices);

	}

	/**
	 * Hands the singleton ESH bridge a ComponentContext built on a new BundleContext, together
	 * with the holder and Rega handler. initializeBasicVirtualDevicesBidCoS must therefore have
	 * run first.
	 */
	protected void initializeOtherVirtualDevices()
	{

		log.info("Init Virtual OS Device");
		final BundleContext bundleContext = new BundleContext();
		final ComponentContext componentContext = new ComponentContext(bundleContext);

		log.info("Init ESHLight Bridge");
		// The smarthome.userdata system property is set before the bridge instance is obtained and
		// initialized.
		System.setProperty("smarthome.userdata", serverConfiguration.getESHLightSmarthomeUserdata());
		HmESHBridge eshBridge = HmESHBridge.getInstance();
		eshBridge.initialize(componentContext, virtualDeviceHolder, virtualDeviceHandlerRega);

	}

	/**
	 * Creates the RRD logger on the configured database file and initializes the singleton
	 * MeasurementService with it and with the diagram config and template paths. It then attaches
	 * a BidCoS listener, so the dispatcher must already exist.
	 */
	protected void initializeMeasurement()
	{

		log.info("Create RrdDatalogging");
		RrdDatalogging measurementDataLogging = new RrdDatalogging(serverConfiguration.getMeasurementOptions().getFilePathDatabase());

		log.info("Create MeasurementService");
		MeasurementService measurementService = MeasurementService.getInstance();

		log.info("Init MeasurementService");
		measurementService.init(measurementDataLogging, serverConfiguration.getMeasurementOptions().getFilePathDiagramConfig(), serverConfiguration.getMeasurementOptions().getFilePathDiagramTemplate());

		new BidCosMeasurementListener(measurementService, dispatcher);

	}

	/**
	 * Binds HTTP paths to event-bus addresses, starts the HTTP server on the configured port, and
	 * then creates the RPC handlers for those addresses.
	 */
	protected void initializeHttpServer(HMServerRouteMatcher rm)
	{

		log.info("Create HTTP Server");

		// Binds handlers to paths
		rm.getRouter().route("/bidcos").handler(new BasicAPIHttpVertxHandler(vertx, "rpc.api.bidcos"));
		// /bidcos forwards to rpc.api.bidcos and /groups to rpc.api.group. The RpcMessageHandlers
		// below receive the same two addresses, paired with the dispatcher and the Rega handler.
		rm.getRouter().route("/groups").handler(new BasicAPIHttpVertxHandler(vertx, "rpc.api.group"));
		
		// catch all not matched routes with a 404
		rm.getRouter().routeWithRegex(".*").handler(event -> {
			// This route is registered after the two API routes, and Vert.x tries routes in
			// registration order. A request that reaches it gets a 404 body, and its connection is
			// then closed.
			final HttpServerRequest request = event.request();
			log.debug("Unknown or invalid request: " + request.uri());
			// All others not match returns 404
			request.response().setStatusCode(404);
			request.response().end("404 - page no exist");
			request.response().close();
		});

		
		// Create http server
		vertx.createHttpServer().requestHandler(rm.getRouter()).listen(serverConfiguration.getHmServerPort());

		log.info("Create BidCos context and start handler");
		// Both handlers decode with ISO-8859-1, the same charset given to the dispatcher.
		new RpcMessageHandler(vertx, "ISO-8859-1", dispatcher, "rpc.api.bidcos");

		log.info("Create group context and start handler");
		new RpcMessageHandler(vertx, "ISO-8859-1", virtualDeviceHandlerRega, "rpc.api.group");

	}

	/**
	 * Pauses for a fixed one second. An interrupt ends the pause early and only prints the stack
	 * trace, so startup continues either way.
	 */
	protected void waitForBidCosInterfaces()
	{
		try
		{
			Thread.sleep(1000);
		}
		catch (final InterruptedException e)
		{
			e.printStackTrace();
		}
	}

}
