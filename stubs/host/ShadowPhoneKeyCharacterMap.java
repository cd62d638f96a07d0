package host;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyCharacterMap;

/**
 * Robolectric's key map, with the + key of a phone's virtual keyboard, which types + without shift.
 */
@Implements(KeyCharacterMap.class)
public class ShadowPhoneKeyCharacterMap extends ShadowKeyCharacterMap {
	@Implementation
	protected static char nativeGetMatch(long ptr, int keyCode, char[] chars, int metaState) {
		if (keyCode == KeyEvent.KEYCODE_PLUS && new String(chars).indexOf('+') >= 0)
			return '+';
		return ShadowKeyCharacterMap.nativeGetMatch(ptr, keyCode, chars, metaState);
	}

	@Implementation
	protected static char nativeGetCharacter(long ptr, int keyCode, int metaState) {
		return keyCode == KeyEvent.KEYCODE_PLUS ? '+' : ShadowKeyCharacterMap.nativeGetCharacter(ptr, keyCode, metaState);
	}
}
