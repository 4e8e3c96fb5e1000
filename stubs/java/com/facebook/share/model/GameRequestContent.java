/*
 * Stand-in for the Facebook SDK's GameRequestContent (game requests): the message, data and
 * recipients (comma-separated ids, empty = the user picks them) of a request, built by its
 * Builder.
 */
package com.facebook.share.model;

public final class GameRequestContent {
    private final String message;
    private final String data;
    private final String to;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        data = builder.data;
        to = builder.to;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getTo() {
        return to;
    }

    public static class Builder {
        private String message;
        private String data;
        private String to;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
