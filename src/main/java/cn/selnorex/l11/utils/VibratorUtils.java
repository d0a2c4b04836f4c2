/*
 * Plays a vibration, either for a given number of seconds or in a fixed on-and-off pattern.
 */
package cn.selnorex.l11.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {
	public static void Vibrate(Context context, long seconds) {
		Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// The argument is in seconds; 2 becomes 2000 ms.
		vib.vibrate(seconds * 1000);
	}
	
	public static void Vibrate(Context context) {
		Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Waits 100 ms, then vibrates for 1000 ms three times with 1000 ms pauses between; -1
		// plays the pattern once.
		long [] pattern = {100,1000,1000,1000,1000,1000};
		vib.vibrate(pattern,-1);
	}
}
