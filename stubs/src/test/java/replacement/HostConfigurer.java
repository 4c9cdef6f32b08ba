package replacement;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's sandbox set up as on a device with the app's Apache httpclient: android-all holds a few old
 * org.apache.http classes (among them the https SSLSocketFactory) that would otherwise shadow those of
 * org.apache.httpcomponents:httpclient, so every https request through DefaultHttpClient (HttpManager) failed. The
 * package is left to the test class path, where pom.xml puts httpclient before android-all. Robolectric finds this
 * class through META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
public class HostConfigurer extends AndroidConfigurer {
	@Inject
	public HostConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http");
	}
}
