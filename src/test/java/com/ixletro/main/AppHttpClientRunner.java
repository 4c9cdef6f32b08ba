package com.ixletro.main;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host as the app meets it on a device: its Apache HTTP client (org.apache.http) is the one the app ships
 * with (httpclient, before android-all on the classpath), not the older part-copy inside android-all, whose
 * SSLSocketFactory the app's client can't use for https.
 */
public class AppHttpClientRunner extends RobolectricTestRunner {

	public AppHttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				// Robolectric tells sandboxes apart by the classes, not the packages, left to the classpath
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
