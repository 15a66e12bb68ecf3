/*
 * Stand-in for Firebase's com.google.firebase.FirebaseOptions (Firebase is not served here): the
 * project settings an app is built from, set through the Builder members that this app calls.
 */
package com.google.firebase;

public final class FirebaseOptions {

	private final String apiKey;
	private final String applicationId;
	private final String databaseUrl;
	private final String gcmSenderId;
	private final String storageBucket;
	private final String projectId;

	private FirebaseOptions(Builder b) {
		this.apiKey = b.apiKey;
		this.applicationId = b.applicationId;
		this.databaseUrl = b.databaseUrl;
		this.gcmSenderId = b.gcmSenderId;
		this.storageBucket = b.storageBucket;
		this.projectId = b.projectId;
	}

	/**
	 * The only getter here; Firebase also offers getters for the other settings.
	 */
	public String getGcmSenderId() {
		return gcmSenderId;
	}

	public static final class Builder {
		private String apiKey;
		private String applicationId;
		private String databaseUrl;
		private String gcmSenderId;
		private String storageBucket;
		private String projectId;

		public Builder setApiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Builder setDatabaseUrl(String databaseUrl) {
			this.databaseUrl = databaseUrl;
			return this;
		}

		public Builder setGcmSenderId(String gcmSenderId) {
			this.gcmSenderId = gcmSenderId;
			return this;
		}

		public Builder setStorageBucket(String storageBucket) {
			this.storageBucket = storageBucket;
			return this;
		}

		public Builder setProjectId(String projectId) {
			this.projectId = projectId;
			return this;
		}

		/**
		 * Builds with no application id as well, where Firebase's build throws
		 * IllegalStateException for an empty or unset one.
		 */
		public FirebaseOptions build() {
			return new FirebaseOptions(this);
		}
	}
}
