package com.fenvarix.chrome;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.SalonServer;

/**
 * Robolectric with the salon server stand-in running in-process: the server's package stays outside
 * the Android sandbox, so every test class talks to the same server and can read its records.
 */
public class SalonTestRunner extends RobolectricTestRunner {
	/**
	 * Override with -Dsalon.port when the default port is taken.
	 */
	public static final int PORT = Integer.getInteger("salon.port", 18765);

	public SalonTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// The server URL is built from the same port the server is started on below.
		System.setProperty("salon.server", "http://127.0.0.1:" + PORT + "/");
		SalonServer.start(PORT);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The server package is kept out of Robolectric's class loader, so it is loaded once for
		// all tests rather than again in every sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("server").build();
	}
}
