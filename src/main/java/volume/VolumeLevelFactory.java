/*
 * Creates a new VolumeLevel on each call.
 */
package volume;

public class VolumeLevelFactory {

	public VolumeLevel create() {
		return new VolumeLevel();
	}

}
