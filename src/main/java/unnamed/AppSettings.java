/*
 * Holds application settings as one shared persistent record. Launch count, a terms-accepted flag
 * and a startup mode byte are written to the store, while the version, location and account values
 * live only in memory. Static fields carry the channel ids and display names used across the app,
 * and each of the two setters replaces its group together. Methods that change a persisted value
 * set the dirty flag and then call save.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AppSettings extends PersistentRecord {
	public static String featuredId = "f7103608-b476-4520-a325-fad097cb6e85";
	public static String popularId = "41e5b753-3c20-4d71-b486-bd9c0a07bcf7";
	public static String recentId = "ac1914ec-43f0-46c8-9377-6ac2b7cedbe1";

	public static String defaultChannel = "defaultchannel";

	public static String featuredName = "Clipstar Featured";
	public static String popularName = "Popular Videos";
	public static String recentName = "Recently Added";

	/**
	 * Arguments come in the order popular, recent, featured and then the default channel, which
	 * differs from the order of the fields above.
	 */
	public static void setChannelIds(String popularId, String recentId, String featuredId,
			String defaultChannel) {
		AppSettings.featuredId = featuredId;
		AppSettings.recentId = recentId;
		AppSettings.popularId = popularId;

		AppSettings.defaultChannel = defaultChannel;
	}

	public static void setChannelNames(String popularName,
			String recentName, String featuredName) {

		AppSettings.featuredName = featuredName;
		AppSettings.recentName = recentName;
		AppSettings.popularName = popularName;

	}

	private AppController app;

	private AppSettings(AppController controller) {
		this.app = controller;
	}

	private static AppSettings instance;

	/**
	 * The controller from the first call is kept. Later calls return that same instance and ignore
	 * their argument.
	 */
	public static AppSettings getInstance(AppController controller) {
		if (instance == null) {
			instance = new AppSettings(controller);
		}

		return instance;
	}

	private static final String storeName = "_jcfg";

	public final String getStoreName() {
		return storeName;
	}

	private int launchCount;
	private boolean initialized;
	private byte state;

	private String installedVersion;
	private String countryCode;
	private String country;
	private String city;
	private String accountId;

	/**
	 * Only the startup mode goes back to 0; the launch count and the terms flag keep their values.
	 */
	public final void reset() {
		this.state = 0;
	}

	/**
	 * Order must match writeState: int launchCount, boolean initialized, byte state.
	 * installedVersion, the location fields and accountId are not persisted.
	 */
	public final void readState(DataInputStream input) throws IOException {
		this.launchCount = input.readInt();
		this.initialized = input.readBoolean();
		this.state = input.readByte();
	}

	public final void writeState(DataOutputStream output) throws IOException {
		// Six bytes in all: four for the int and one each for the boolean and the byte.
		output.writeInt(this.launchCount);
		output.writeBoolean(this.initialized);
		output.writeByte(this.state);
	}

	public final void incrementLaunchCount() {
		this.launchCount++;

		// The record is marked as changed before save is asked to run.
		this.setDirty(true);
		this.save();
	}

	public final boolean isTermsAccepted() {
		return this.initialized;
	}

	public final void setTermsAccepted(boolean initialized) {
		this.initialized = initialized;
		// Accepting or declining the terms restarts the launch count at 1.
		this.launchCount = 1;
		app.getMIDlet().getAppProperty("MIDlet-Version");

		this.setDirty(true);
		this.save();
	}

	public static byte defaultState = 0;

	public final void markStateDone(byte state) {
		this.state = 1;

		this.setDirty(true);
		this.save();
	}

	/**
	 * Returns 0 until markStateDone records 1, and 0 again after reset.
	 */
	public final byte getStartupMode() {
		return this.state;
	}

	public final String getInstalledVersion() {
		return this.installedVersion;
	}

	public final void setInstalledVersion(String version) {
		this.installedVersion = version;
	}

	public final String getCountryCode() {
		return this.countryCode;
	}

	public final void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public final String getCountry() {
		return this.country;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	public final String getCity() {
		return this.city;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	/**
	 * The appauth reply carries city, country and ccode only, so no region is known.
	 */
	public final String getRegion() {
		return null;
	}

	public final String getAccountId() {
		return this.accountId;
	}

	public final void setAccountId(String accountId) {
		this.accountId = accountId;
	}

}
