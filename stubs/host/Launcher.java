package host;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralverel.dialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app in its host (Robolectric) as Android would, with the stand-ins of
 * stubs/, lets 5 s of the app's time pass and prints what the screen shows.
 * -Dsteps="..." then does what a user does, steps split by ';', printing the screen after each:
 * type ID TEXT, click ID, longclick ID (ID: a view id of R.id), tab N, back, wait MS,
 * answer TEXT (the dialog's button); and the host's part: ring NUMBER, hangup (the far end),
 * network up|down, gsm ringing|idle|offhook (the phone's own call), pick NAME NUMBER (the
 * contact picker returns that contact). -Dstore=VERSION publishes that version to the store first.
 * When no screen of the app is left, it prints [screen] none and ends.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dsteps="..."] [-Dstore=VERSION]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Device.publish(System.getProperty("store"));
		assertNotNull(Device.launch());
		Device.pass(5000);
		System.out.println(Device.screen());
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] word = step.trim().split(" ", 3);
			String rest = step.trim().substring(word[0].length()).trim();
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
			case "answer":
				Device.answer(button(rest));
				break;
			case "ring":
				ShadowCkslibrary.ring(rest);
				break;
			case "hangup":
				ShadowCkslibrary.hangUp();
				break;
			case "network":
				Device.network(rest.equals("up"));
				break;
			case "gsm":
				Device.phone(rest.toUpperCase());
				break;
			case "pick":
				Intent pick = null;
				for (Intent intent : Device.outside)
					if (Intent.ACTION_PICK.equals(intent.getAction()))
						pick = intent;
				shadowOf(Device.top()).receiveResult(pick, Activity.RESULT_OK,
						new Intent().setData(ContactsStandIn.add(word[1], word.length > 2 ? word[2] : "")));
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
			if (Device.top() == null)
				break;
		}
		Device.shutdown();
	}

	/** The button of the dialog on screen with that text */
	private static int button(String text) {
		AlertDialog dialog = Device.dialog();
		for (int which = DialogInterface.BUTTON_POSITIVE; which >= DialogInterface.BUTTON_NEUTRAL; which--)
			if (dialog != null && dialog.getButton(which) != null && dialog.getButton(which).getText().toString().equals(text))
				return which;
		throw new IllegalStateException("no button " + text + " on screen");
	}

	private static int id(String name) throws Exception {
		return R.id.class.getField(name).getInt(null);
	}
}
