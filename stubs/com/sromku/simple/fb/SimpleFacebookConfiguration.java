package com.sromku.simple.fb;

/** Stand-in for the Facebook sign-in library's configuration: only the app id is used here. */
public class SimpleFacebookConfiguration {

	String appId;

	public static class Builder {

		private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

		public Builder setAppId(String appId) {
			configuration.appId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return configuration;
		}
	}
}
