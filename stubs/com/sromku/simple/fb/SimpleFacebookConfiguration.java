package com.sromku.simple.fb;

/** Stand-in for the Facebook sign-in library's configuration. */
public class SimpleFacebookConfiguration {

	String appId;
	String namespace;
	Permission[] permissions;

	public static class Builder {

		private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

		public Builder setAppId(String appId) {
			configuration.appId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			configuration.namespace = namespace;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			configuration.permissions = permissions;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return configuration;
		}
	}
}
