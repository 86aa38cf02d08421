/*
 * Starts the stand-in API server before Robolectric creates the app of any test, so the app's API
 * setting (bratelin.api.url) points at it from the first class load. Registered in
 * src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
package apiserver;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public final class ServerPlugin implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ApiServer.get();
	}
}
