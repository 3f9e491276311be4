package unnamed;

public final class MediaItem {
	private String imageUrl;
	private String duration;
	private String title;
	private String summary;
	private String thumbnailUrl;
	private String streamUrl;

	public MediaItem() {
		super();
	}

	/**
	 * Keeps only imageUrl, title, description and duration. Thumbnail and stream URLs are always
	 * null from this constructor, and the other arguments are not stored.
	 */
	public MediaItem(int isCategory, String imageUrl,
			Bitmap thumbnailImage, String title, String description,
			String duration, String url, String highStreamUrl) {

		this.imageUrl = imageUrl;
		this.title = title;
		this.summary = description;

		this.thumbnailUrl = null;
		this.streamUrl = null;
		// Stored after passing through PlaybackStarter.formatDuration, not as given.
		this.duration = PlaybackStarter.formatDuration(duration);
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getSummary() {
		return this.summary;
	}

	public final String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	public final String getStreamUrl() {
		return this.streamUrl;
	}

	/**
	 * Lists show the title. It is null for items built with the no-argument constructor.
	 */
	public final String toString() {
		return this.title;
	}

	public final String getImageUrl() {
		return this.imageUrl;
	}

	public final String getDuration() {
		return this.duration;
	}
}
