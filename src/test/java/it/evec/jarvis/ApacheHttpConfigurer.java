package it.evec.jarvis;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Host side (Robolectric plug-in, META-INF/services): android-all still carries a few classes of
 * Android's old Apache HTTP client (SSLSocketFactory, the hostname verifiers, HttpParams), and the
 * sandbox prefers them to the httpclient jar's, so DefaultHttpClient fails on https. The sandbox
 * leaves org.apache.http to the class path, where the httpclient jar must come before android-all.
 */
public class ApacheHttpConfigurer extends AndroidConfigurer {
    public ApacheHttpConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
