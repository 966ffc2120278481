/*
 * Converts current and maximum volume to a ratio clamped to 0..1, giving 0 for non-positive input.
 */
package volume;

public class VolumeLevel {

    public float getVolumeRatio(int currentVolume, int maxVolume) {
        if (maxVolume <= 0 || currentVolume <= 0) {
            return 0.0f;
        }
        float volumeRatio = currentVolume / (float) maxVolume;
        if (volumeRatio > 1.0f) {
            volumeRatio = 1.0f;
        }
        return volumeRatio;
    }

}
