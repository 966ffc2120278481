/*
 * Builds a VolumeObserver from the given parts; the caller must still call register to start
 * observing.
 */
package volume;

import android.content.Context;
import android.os.Handler;

public class VolumeObserverFactory {

	public VolumeObserver createObserver(Handler handler, Context context, VolumeLevel volumeLevel, VolumeListener listener) {
		return new VolumeObserver(handler, context, volumeLevel, listener);
	}

}
