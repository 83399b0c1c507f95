/*
 * Runs the server as a standalone program. main loads the properties and configuration, and the
 * constructor carries out the whole startup through initialize, calling the parent's steps in a
 * fixed order. Startup ends by creating a marker file that is removed when the JVM exits.
 */
package de.eq3.ccu.server;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.ccu.groupdevice.service.BidCoSGroupService;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.server.internal.HMServerRouteMatcher;
import de.eq3.lib.groupadministration.GroupPersistanceProviderFileSystem;
import de.eq3.lib.groupadministration.IGroupService;
import de.eq3.lib.util.PropertyHolder;
import de.eq3.lib.util.dynamics.GenericFactory;
import de.eq3.vertx.manager.management.VertxDeploymentException;
import de.eq3.vertx.manager.management.VertxManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HMServer extends BaseHMServer
{

	public HMServer()
	{
		initialize();
	}

	public static void main(String[] args)
	{

		try
		{
			// initialize the log4j logging framework
			EQ3LoggerFactory.setLoggingFactory("de.eq3.cbcs.util.logging.slf4j.log4j2.Slf4jLog4j2LoggerFactory");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		// A first argument names a file used both for ServiceProperties and for the server
		// configuration. If that file cannot be read, main returns without starting. Unlike
		// setConfig, this path copies only regaIp into PropertyHolder.
		if ((args != null) && (args.length > 0))
		{
			try
			{
				ServiceProperties.init(args[0]);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				return;
			}
			serverConfiguration = (HMServerConfiguration) GenericFactory
					.createInstance(new Serializable[] { HMServerConfiguration.class, args[0] });
		}
		else
		{
			// standard configuration file
			ServiceProperties.init();
			serverConfiguration = GenericFactory.createInstance(HMServerConfiguration.class);
		}

		// SetRegaIp property
		PropertyHolder.getInstance().setProperty("regaIp",
				serverConfiguration.getRegaIp());

		log.info("Creating instance of HMServer... ");
		// The parent constructor runs first. ServiceProperties is already initialized by now, so
		// it only checks the redirection flag before initialize runs.
		new HMServer();

	}

	@Override
	protected void initialize()
	{

		
		VertxManager vertxManager = initializeVertxManager();
		
		stageBaseWorker(vertxManager);

		try
		{
			
			vertxManager.performDeployments();

			log.info("Starting HMServer at " + serverConfiguration.getHmServerUrl());

			initializeBasicVirtualDevicesBidCoS(true);

			log.info("Init groupAdministrationService");
			Map<String, IGroupService> groupServices = new HashMap<>();
			groupServices.put("BidCoS",
					new BidCoSGroupService(groupDefinitionProvider, groupMemberProvider, groupDeviceHandler));
			groupAdministrationService.init(
					new GroupPersistanceProviderFileSystem(serverConfiguration.getGroupStorageFilePath()),
					groupServices);
			
			initializeOtherVirtualDevices();

			initializeMeasurement();
			
			initializeHttpServer(new HMServerRouteMatcher(vertx));
			
			virtualDeviceHandlerRega.initFromHandlerFile();

			// The callback URL ends in /bidcos, the route just bound to the BidCoS RPC address.
			dispatcher.registerClients("http://" + serverConfiguration.getHmServerUrl() + "/bidcos");

			waitForBidCosInterfaces();

			// The marker file exists only while the JVM runs, and only if every earlier step
			// succeeded. Any caught exception skips it and just prints the trace.
			File file = new File(serverConfiguration.getStartedFilePath());
			file.createNewFile();
			file.deleteOnExit();

			log.info("Starting HMServer done");

		}
		catch (IllegalArgumentException | VertxDeploymentException | IOException e)
		{
			e.printStackTrace();
		}

	}

}
