package host;

import static org.junit.Assert.assertNotNull;

import com.ralverel.dialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app in its host (Robolectric) as Android would, with the stand-ins of
 * stubs/, lets 5 s of the app's time pass and prints what the screen shows.
 * -Dsteps="..." then does what a user does, steps split by ';', printing the screen after each:
 * type ID TEXT, click ID, longclick ID (ID: a view id of R.id), tab N, back, wait MS.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dsteps="..."]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		assertNotNull(Device.launch());
		Device.pass(5000);
		System.out.println(Device.screen());
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] word = step.trim().split(" ", 3);
			switch (word[0]) {
			case "type":
				Device.type(id(word[1]), word.length > 2 ? word[2] : "");
				break;
			case "click":
				Device.click(id(word[1]));
				break;
			case "longclick":
				Device.top().findViewById(id(word[1])).performLongClick();
				break;
			case "tab":
				Device.tab(Integer.parseInt(word[1]));
				break;
			case "back":
				Device.top().onBackPressed();
				break;
			case "wait":
				for (long t = 0; t < Long.parseLong(word[1]); t += 200) {
					Device.pass(200);
					Thread.sleep(20);
				}
				break;
			default:
				continue;
			}
			Device.pass(1500);
			System.out.println("> " + step.trim() + "\n" + Device.screen());
		}
		Device.shutdown();
	}

	private static int id(String name) throws Exception {
		return R.id.class.getField(name).getInt(null);
	}
}
