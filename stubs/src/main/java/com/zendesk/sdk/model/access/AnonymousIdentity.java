/* Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, vendor repository only): only the members the app calls. */
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {
    private final String nameIdentifier;

    private AnonymousIdentity(String nameIdentifier) {
        this.nameIdentifier = nameIdentifier;
    }

    public String getNameIdentifier() {
        return nameIdentifier;
    }

    public static class Builder {
        private String nameIdentifier;

        public Builder withNameIdentifier(String nameIdentifier) {
            this.nameIdentifier = nameIdentifier;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(nameIdentifier);
        }
    }
}
