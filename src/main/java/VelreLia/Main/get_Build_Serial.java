/*
 * Copies the device's Build.SERIAL into Global.DeviceID_SERIAL when getSerial runs.
 */
package VelreLia.Main;

import android.annotation.TargetApi;
import android.os.Build;

public class get_Build_Serial {

	@TargetApi(9)
	static void getSerial() {
		Global.DeviceID_SERIAL= Build.SERIAL;
	}
	
}
