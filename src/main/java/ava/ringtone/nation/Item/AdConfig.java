/*
 * A mutable holder with public fields and no checks; nothing here keeps percent within 0 to 100.
 */
package ava.ringtone.nation.Item;

/**
 * One ad slot of the app config: whether it is on, the chance in 100 that it is filled, and the provider.
 */
public class AdConfig {
    public boolean enabled;
    public int percent;
    public String provider;

    public AdConfig(boolean enabled, int percent, String provider) {
        this.enabled = enabled;
        this.percent = percent;
        this.provider = provider;
    }
}
