package host;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app in its host (Robolectric) as Android would, with the stand-ins of
 * stubs/, lets 5 s of the app's time pass and prints what the screen shows.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		assertNotNull(Device.launch());
		Device.pass(5000);
		System.out.println(Device.screen());
		Device.shutdown();
	}
}
