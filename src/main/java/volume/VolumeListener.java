/*
 * Receives a volume value; VolumeObserver passes ratios from 0 to 1.
 */
package volume;

public interface VolumeListener {

    public void onVolumeChanged(float volume);

}
